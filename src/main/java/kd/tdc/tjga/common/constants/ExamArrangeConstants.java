package kd.tdc.tjga.common.constants;

/**
 * 评审安排常量
 */
public interface ExamArrangeConstants {
}
