/*
 * Stand-in for the host's parameters of a to-do deletion.
 */
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class DeleteOperationParam {
    private List<Long> taskIds;
    private long operaterId;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public void setOperaterId(long operaterId) {
        this.operaterId = operaterId;
    }
}
