/*
 * Maps the assessment node codes "10" to "50", and the empty code, to constants, with a lookup
 * from a code back to its constant.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评估节点（assessnode）
 */
public enum AssessNodeEnum {
    EMPAPPLY("10"),
    DATAREVIEW("20"),
    REVIEW_ARRANGE("30"),
    REVIEW("40"),
    RESULT_APPROVAL("50"),
    /** 无节点（终止时清空）：表头按评定状态显示 */
    NONE("");

    private final String value;

    AssessNodeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按节点值查找，空值为 NONE，未知值返回 null
     */
    public static AssessNodeEnum getAssessNodeEnumByValue(String value) {
        for (AssessNodeEnum node : values()) {
            // For example, "30" gives REVIEW_ARRANGE, null or "" gives NONE, and "60" gives null.
            if (node.value.equals(value == null ? "" : value)) {
                return node;
            }
        }
        return null;
    }
}
