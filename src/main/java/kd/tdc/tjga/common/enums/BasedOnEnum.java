/*
 * Maps the basis code "1" to level and "2" to grade, read through getCode.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评估依据（basedon）：职级或职等
 */
public enum BasedOnEnum {
    LEVEL("1"),
    GRADE("2");

    private final String value;

    BasedOnEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
