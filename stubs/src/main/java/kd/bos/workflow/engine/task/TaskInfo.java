/*
 * Stand-in for the host's created to-do: its id in the message centre.
 */
package kd.bos.workflow.engine.task;

public class TaskInfo {
    private final long id;

    public TaskInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
