// Stand-in for the host editor's class Marks: remembers which attribute names the image of a map.
package com.obdelio.xmleditapp.cmd.imagemap;

import com.obdelio.util.URLUtil;
import com.obdelio.xml.doc.Attribute;

import java.net.MalformedURLException;

public final class Marks {
    private Attribute imageAttribute;

    /**
     * Remembers the attribute and returns the image's location: its value resolved against the
     * element's base URL, or the value itself when it cannot be resolved.
     */
    public String parse(Attribute attribute) {
        imageAttribute = attribute;
        try {
            return URLUtil.createURL(attribute.element.getBaseURL(), attribute.value)
                .toExternalForm();
        } catch (MalformedURLException e) {
            return attribute.value;
        }
    }
}
