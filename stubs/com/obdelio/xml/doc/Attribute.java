// Stand-in for the host editor's class Attribute: an attribute of an element.
package com.obdelio.xml.doc;

import com.obdelio.xml.name.Name;

public final class Attribute {
    public final Element element;
    public final Name name;
    public final String value;

    public Attribute(Element element, Name name, String value) {
        this.element = element;
        this.name = name;
        this.value = value;
    }
}
