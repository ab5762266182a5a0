/*
 * Reason codes "1" to "7" for the system advice, from no condition and no pass, through highest
 * grade or level, to a manual addition.
 */
package kd.tdc.tjga.common.enums;

/**
 * 系统建议原因（sysreason）
 */
public enum SysAdviceReasonEnum {
    NO_CONDITION("1"),
    NO_PASS("2"),
    PASS_COMMON("3"),
    PASS_GREEN("4"),
    GRADE_HIGHTEST("5"),
    LEVEL_HIGHTEST("6"),
    MANUAL_ADD("7");

    private final String value;

    SysAdviceReasonEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
