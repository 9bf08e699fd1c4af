// Stand-in for the host editor's class ObjectUtil.
package com.obdelio.util;

import java.util.Objects;

public final class ObjectUtil {
    private ObjectUtil() {}

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
