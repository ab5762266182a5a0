/*
 * Small string helpers: concatenation that skips nulls, and a check of whether a string is among a
 * list of candidates.
 */
package kd.tdc.tjga.common.util;

/**
 * 通用工具
 */
public class CommUtils {

    /**
     * 依次拼接，null 视为空串
     */
    public static String appendStr(String... parts) {
        // For example, appendStr("a", null, "b") gives "ab", and no arguments give an empty
        // string.
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                result.append(part);
            }
        }
        return result.toString();
    }

    /**
     * s 等于任一候选值时返回 true，s 为 null 时返回 false
     */
    public static boolean anyMatchStr(String s, String... candidates) {
        if (s == null) {
            return false;
        }
        for (String candidate : candidates) {
            // The comparison uses equals, so a null candidate never matches.
            if (s.equals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
