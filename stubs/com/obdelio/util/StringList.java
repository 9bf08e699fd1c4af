// Stand-in for the host editor's class StringList: helpers for String arrays.
package com.obdelio.util;

import java.util.Arrays;

public final class StringList {
    public static final String[] EMPTY_LIST = new String[0];

    private StringList() {}

    /** Returns a new array: list followed by s. */
    public static String[] append(String[] list, String s) {
        String[] result = Arrays.copyOf(list, list.length + 1);
        result[list.length] = s;
        return result;
    }

    public static boolean contains(String[] list, String s) {
        return Arrays.asList(list).contains(s);
    }
}
