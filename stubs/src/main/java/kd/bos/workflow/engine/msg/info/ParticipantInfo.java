/*
 * Stand-in for the host's to-do participant: the user a task is assigned to.
 */
package kd.bos.workflow.engine.msg.info;

public class ParticipantInfo {
    private final long userId;
    private final int type;

    public ParticipantInfo(long userId, int type) {
        this.userId = userId;
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }
}
