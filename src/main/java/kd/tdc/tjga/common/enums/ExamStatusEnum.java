/*
 * Holds the code "10" for awaiting examination, read through getValue.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评议状态（examinestatus）：10 待评议，20 已评议，30 已终止
 */
public enum ExamStatusEnum {
    WAIT_EXAM("10");

    private final String value;

    ExamStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
