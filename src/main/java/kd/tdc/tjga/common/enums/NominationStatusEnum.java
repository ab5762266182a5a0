/*
 * Status codes of nominations: "0" temporary, "1" list confirmed, "2" entry error and "3"
 * complete.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评估名单状态（tjga_nomination.status）
 */
public enum NominationStatusEnum {
    TEMP("0"),
    LIST_CONFIRMED("1"),
    ENTRY_ERROR("2"),
    COMPLETE("3");

    private final String value;

    NominationStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
