package com.lordavia.thirdparty.util;

public class StringUtils2 {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
