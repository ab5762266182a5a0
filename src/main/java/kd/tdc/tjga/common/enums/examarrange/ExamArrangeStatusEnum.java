/*
 * Each review arrangement status carries its code, a display name and two hex colour strings for
 * the header badge, text colour first and background second. getEnumByStatus maps a code back to
 * its constant.
 */
package kd.tdc.tjga.common.enums.examarrange;

/**
 * 评审安排状态（tjga_examschedule.examinestatus），含表头徽标的名称与颜色
 */
public enum ExamArrangeStatusEnum {
    /**
     * The two waiting states share the same colours, so only the name tells them apart on the
     * badge.
     */
    NOT_ARRANGED("00", "待安排", "#FF991C", "#FFFBF2"),
    NOT_START("05", "待启动", "#FF991C", "#FFFBF2"),
    ARRANGED("20", "已安排", "#5582F3", "#F2F9FF"),
    TERMINATED("30", "已终止", "#666666", "#F5F5F5");

    private final String status;
    private final String name;
    private final String foreColor;
    private final String backColor;

    ExamArrangeStatusEnum(String status, String name, String foreColor, String backColor) {
        this.status = status;
        this.name = name;
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getForeColor() {
        return foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    /**
     * 按状态值查找，未知值返回 null
     */
    public static ExamArrangeStatusEnum getEnumByStatus(String status) {
        for (ExamArrangeStatusEnum value : values()) {
            // The match is on the exact string: "00" finds NOT_ARRANGED, but "0" or null finds
            // nothing.
            if (value.status.equals(status)) {
                return value;
            }
        }
        return null;
    }
}
