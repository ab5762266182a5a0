/*
 * Sync status codes of grade records: "0" waiting, "1" succeeded and "2" failed, read through
 * getCode.
 */
package kd.tdc.tjga.common.enums.tjgarecord;

/**
 * 职级职等记录同步状态（hrti_tjgarecord.syncstatus）
 */
public enum TjgaRecordSyncStatusEnum {
    WAIT_SYNC("0"),
    SUCCESS_SYNC("1"),
    FAIL_SYNC("2");

    private final String value;

    TjgaRecordSyncStatusEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
