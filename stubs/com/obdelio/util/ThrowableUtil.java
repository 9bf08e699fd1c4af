// Stand-in for the host editor's class ThrowableUtil.
package com.obdelio.util;

public final class ThrowableUtil {
    private ThrowableUtil() {}

    /** The message of the throwable, else its class name. */
    public static String reason(Throwable throwable) {
        String message = throwable.getMessage();
        return (message != null ? message : throwable.getClass().getName());
    }
}
