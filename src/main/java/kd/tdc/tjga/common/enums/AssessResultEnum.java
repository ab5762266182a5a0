/*
 * Holds the assessment result codes "1" for pass and "3" for invalid.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评估结果（assessresult）
 */
public enum AssessResultEnum {
    PASS("1"),
    INVALID("3");

    private final String value;

    AssessResultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
