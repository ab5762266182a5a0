/*
 * Stand-in for the host's message types.
 */
package kd.bos.workflow.message.api;

public enum MsgTypeEnum {
    MESSAGE("message");

    private final String number;

    MsgTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
