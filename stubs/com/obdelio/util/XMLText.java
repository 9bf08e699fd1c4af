// Stand-in for the host editor's class XMLText.
package com.obdelio.util;

public final class XMLText {
    private XMLText() {}

    /** Trims the string and replaces each run of XML whitespace with one space. */
    public static String collapseWhiteSpace(String s) {
        return s.replaceAll("[ \t\r\n]+", " ").trim();
    }

    /** Appends s to buffer with &lt;, &gt;, &amp;, &quot; and &apos; escaped. */
    public static void escapeXML(String s, StringBuilder buffer) {
        for (char c : s.toCharArray()) {
            switch (c) {
            case '<': buffer.append("&lt;"); break;
            case '>': buffer.append("&gt;"); break;
            case '&': buffer.append("&amp;"); break;
            case '"': buffer.append("&quot;"); break;
            case '\'': buffer.append("&apos;"); break;
            default: buffer.append(c);
            }
        }
    }
}
