/*
 * Promotion advice codes: "10" step up, "20" keep grade, "30" keep level and "40" other, read
 * through getValue.
 */
package kd.tdc.tjga.common.enums;

/**
 * 系统晋升建议（sysproadvice）
 */
public enum SysProAdviceEnum {
    APPLY_TYPE_STEP_UP("10"),
    APPLY_TYPE_KEEP_GRADE("20"),
    APPLY_TYPE_KEEP_LEVEL("30"),
    APPLY_TYPE_OTHER("40");

    private final String value;

    SysProAdviceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
