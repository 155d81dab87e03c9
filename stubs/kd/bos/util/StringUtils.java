/*
 * Null counts as empty.
 */
package kd.bos.util;

/**
 * Stand-in for the platform's StringUtils.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
