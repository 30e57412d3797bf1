// Stand-in for the maker's tool library (com.sq.sdk.tool): string checks.
package com.sq.sdk.tool.util;

public class SqStringUtil {

    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    // true when s is one or more digits
    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+");
    }
}
