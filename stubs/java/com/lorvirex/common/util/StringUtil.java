// Stand-in for the deep-link SDK's StringUtil (com.lorvirex.common.util).
package com.lorvirex.common.util;

public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
