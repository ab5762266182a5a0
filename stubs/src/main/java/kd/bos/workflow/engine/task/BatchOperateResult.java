/*
 * Stand-in for the host's answer to a batch operation on to-dos: the ids it handled.
 */
package kd.bos.workflow.engine.task;

import java.util.List;

public class BatchOperateResult {
    private final List<Long> taskIds;

    public BatchOperateResult(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    @Override
    public String toString() {
        return "BatchOperateResult" + taskIds;
    }
}
