// Stand-in for the host editor's class StyleParser: only its warnings are used here.
package com.obdelio.xmledit.stylesheet;

import com.obdelio.xml.doc.Constants;
import com.obdelio.xml.doc.Element;

import java.net.URL;

public final class StyleParser {
    private StyleParser() {}

    /** A problem found in a style sheet, at a line and column of its URL. */
    public static final class Warning {
        public final String url;
        public final int line;
        public final int column;
        public final String message;

        public Warning(String url, int line, int column, String message) {
            this.url = url;
            this.line = line;
            this.column = column;
            this.message = message;
        }

        public String toString() {
            return url + ":" + line + ":" + column + ": " + message;
        }

        /**
         * A problem about an element: located by its source URL and line and column, else by its
         * XPath.
         */
        public static String toString(Element element, String message) {
            URL url = element.getBaseURL();
            int[] lineColumn = (int[]) element.getProperty(Constants.LINE_COLUMN_PROPERTY);
            if (url == null || lineColumn == null)
                return element.getXPath() + ": " + message;
            return new Warning(url.toExternalForm(), lineColumn[0], lineColumn[1], message)
                .toString();
        }
    }
}
