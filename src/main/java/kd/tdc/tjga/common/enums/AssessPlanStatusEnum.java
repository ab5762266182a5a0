/*
 * Holds the plan status codes for in progress ("1") and completed ("2"), read through getValue.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评估计划状态（planstatus）：0 暂存，1 进行中，2 已完成，3 已终止
 */
public enum AssessPlanStatusEnum {
    ASSESSING("1"),
    COMPLETED("2");

    private final String value;

    AssessPlanStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
