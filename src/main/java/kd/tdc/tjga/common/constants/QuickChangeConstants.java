package kd.tdc.tjga.common.constants;

/**
 * 批量调整职级职等常量
 */
public interface QuickChangeConstants {
}
