/*
 * Stand-in for the host's parameters of a to-do transfer.
 */
package kd.bos.workflow.engine.task.operation;

import java.util.List;

/**
 * Holds the transfer fields in plain getters and setters.
 */
public class TransferOperationParam {
    private List<Long> taskIds;
    private long operaterId;
    private long transfererId;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public long getOperaterId() {
        return operaterId;
    }

    public void setOperaterId(long operaterId) {
        this.operaterId = operaterId;
    }

    public long getTransfererId() {
        return transfererId;
    }

    public void setTransfererId(long transfererId) {
        this.transfererId = transfererId;
    }
}
