// Stand-in for the host editor's class StringUtil.
package com.obdelio.util;

public final class StringUtil {
    private StringUtil() {}

    public static String replaceAll(String s, String from, String to) {
        return s.replace(from, to);
    }

    public static String join(char separator, String[] strings) {
        return String.join(String.valueOf(separator), strings);
    }
}
