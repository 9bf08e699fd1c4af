// Stand-in for the host editor's class MediaUtil.
package com.obdelio.xmledit.media;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;

public final class MediaUtil {
    private MediaUtil() {}

    /** Null when the attribute is absent or empty. */
    public static Location getLocationAttribute(Element element, Name name) {
        String href = element.getAnyURIAttribute(name, "");
        return (href.isEmpty() ? null : new Location(href));
    }

    /** Null when the attribute is absent or empty. */
    public static String getNonEmptyTokenAttribute(Element element, Name name) {
        String value = element.getTokenAttribute(name, "");
        return (value.isEmpty() ? null : value);
    }
}
