// Stand-in for the host editor's class ParseUtil.
package com.obdelio.xmledit.cssparser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ParseUtil {
    private ParseUtil() {}

    /** The text at that URL, read as UTF-8. */
    public static String loadSource(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
