// Stand-in for the host editor's class URLUtil.
package com.obdelio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public final class URLUtil {
    private URLUtil() {}

    /** An absolute URL, or else an absolute file name. */
    public static URL createURL(String s) throws MalformedURLException {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            File file = new File(s);
            if (!file.isAbsolute())
                throw e;
            return FileUtil.fileToURL(file);
        }
    }

    /** s resolved against base; with no base, as createURL(s). */
    public static URL createURL(URL base, String s) throws MalformedURLException {
        return (base == null ? createURL(s) : new URL(base, s));
    }

    /** The folder of the URL. */
    public static URL getParent(URL url) {
        try {
            return new URL(url, ".");
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * The path of url relative to the folder of base, still %-escaped, or null when they have no
     * folder in common.
     */
    public static String getRawRelativePath(URL url, URL base) {
        if (!url.getProtocol().equals(base.getProtocol()) ||
            !Objects.equals(url.getAuthority(), base.getAuthority()))
            return null;

        String path = url.getPath();
        String folder = base.getPath();
        folder = folder.substring(0, folder.lastIndexOf('/') + 1);

        int common = 0;
        for (int i = 0; i < Math.min(path.length(), folder.length()) &&
                 path.charAt(i) == folder.charAt(i); ++i) {
            if (path.charAt(i) == '/')
                common = i + 1;
        }
        if (common == 0)
            return null;

        StringBuilder relative = new StringBuilder();
        for (int i = common; i < folder.length(); ++i) {
            if (folder.charAt(i) == '/')
                relative.append("../");
        }
        relative.append(path.substring(common));
        if (url.getQuery() != null)
            relative.append('?').append(url.getQuery());
        if (url.getRef() != null)
            relative.append('#').append(url.getRef());
        return relative.toString();
    }

    /** A short label: the last segment of the path, else the whole URL. */
    public static String toLabel(URL url) {
        String path = url.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return (name.isEmpty() ? url.toExternalForm() : name);
    }

    /** A file URL shows as its file name, any other URL as itself. */
    public static String toDisplayForm(URL url) {
        if ("file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI()).getPath();
            } catch (Exception ignored) {}
        }
        return url.toExternalForm();
    }
}
