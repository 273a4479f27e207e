/*
 * Null and zero-length strings count as empty; whitespace-only text does not.
 */
package com.lordavia.thirdparty.util;

public class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
