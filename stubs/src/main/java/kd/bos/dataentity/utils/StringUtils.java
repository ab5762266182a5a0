/*
 * Stand-in for the host platform's string helpers.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }
}
