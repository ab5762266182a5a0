/*
 * Holds the bill status code "F" for a discarded bill, read through getCode.
 */
package kd.tdc.tjga.common.enums;

/**
 * 单据状态（billstatus）
 */
public enum AuditStatusEnum {
    STATUS_DISCARD("F");

    private final String value;

    AuditStatusEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
