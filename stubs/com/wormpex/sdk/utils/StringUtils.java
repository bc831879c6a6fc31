// Stand-in for the maker's SDK (not served): string helpers.
package com.wormpex.sdk.utils;

public class StringUtils {
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
