/*
 * Holds the assessment status codes from "10" for waiting to apply up to "40" for BREAKUP, each
 * read through getValue.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评估状态（assessstatus）
 */
public enum AssessStatusEnum {
    WAITAPPLY("10"),
    PROCESSING("20"),
    COMPLETED("30"),
    BREAKUP("40");

    private final String value;

    AssessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
