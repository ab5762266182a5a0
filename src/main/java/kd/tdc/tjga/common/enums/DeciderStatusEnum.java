/*
 * Holds the decider status codes "10" for awaiting examination and "30" for terminated, read
 * through getValue.
 */
package kd.tdc.tjga.common.enums;

/**
 * 决议状态（tjga_deciderassess.examinestatus）
 */
public enum DeciderStatusEnum {
    WAIT_EXAM("10"),
    ALREADY_TERMINATE("30");

    private final String value;

    DeciderStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
