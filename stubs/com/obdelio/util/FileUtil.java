// Stand-in for the host editor's class FileUtil.
package com.obdelio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileUtil {
    private FileUtil() {}

    /** Returns null when the file has no URL. */
    public static URL fileToURL(File file) {
        try {
            return file.getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
