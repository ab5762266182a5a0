/*
 * Status codes of nomination middle rows: "0" temporary, "1" initialised, "2" evaluated and "3"
 * complete.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评估名单中间表状态（tjga_nominationmid.status）
 */
public enum NominationMidStatusEnum {
    TEMP("0"),
    INITED("1"),
    EVALUATED("2"),
    COMPLETE("3");

    private final String value;

    NominationMidStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
