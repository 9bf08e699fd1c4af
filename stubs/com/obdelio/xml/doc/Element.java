// Stand-in for the host editor's class Element: an element with its attributes and children.
package com.obdelio.xml.doc;

import com.obdelio.util.XMLText;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Element extends Tree {
    private final Name name;
    private final Map<Name, String> attributes = new LinkedHashMap<>();

    public Element(Name name) {
        this.name = name;
    }

    public Type getType() {
        return Type.ELEMENT;
    }

    public Name getName() {
        return name;
    }

    public Namespace getNamespace() {
        return name.namespace;
    }

    public String getLocalName() {
        return name.localPart;
    }

    /** The names of the attributes, in the order they were first put. */
    public Name[] getAttributeNames() {
        return attributes.keySet().toArray(new Name[0]);
    }

    public String getAttribute(Name attrName) {
        return attributes.get(attrName);
    }

    public boolean hasAttribute(Name attrName) {
        return attributes.containsKey(attrName);
    }

    public void putAttribute(Name attrName, String value) {
        attributes.put(attrName, value);
        changed();
    }

    public void removeAttribute(Name attrName) {
        if (attributes.remove(attrName) != null)
            changed();
    }

    /** The value with its whitespace collapsed, or def when absent. */
    public String getTokenAttribute(Name attrName, String def) {
        String value = attributes.get(attrName);
        return (value == null ? def : XMLText.collapseWhiteSpace(value));
    }

    public String getAnyURIAttribute(Name attrName, String def) {
        return getTokenAttribute(attrName, def);
    }

    /** The value as an integer, or def when absent, not an integer or outside min..max. */
    public int getIntAttribute(Name attrName, int min, int max, int def) {
        String value = attributes.get(attrName);
        if (value != null) {
            try {
                int i = Integer.parseInt(value.trim());
                if (i >= min && i <= max)
                    return i;
            } catch (NumberFormatException ignored) {}
        }
        return def;
    }

    /** The whitespace-separated tokens of the value, or def when absent. */
    public String[] getListAttribute(Name attrName, String[] def) {
        String value = getTokenAttribute(attrName, null);
        if (value == null)
            return def;
        return (value.isEmpty() ? new String[0] : value.split(" "));
    }

    /** The nearest source URL on this element, its ancestors or its document. */
    public URL getBaseURL() {
        for (Tree tree = this; tree != null; tree = tree.parent) {
            URL url = (URL) tree.getProperty(Constants.SOURCE_URL_PROPERTY);
            if (url != null)
                return url;
        }
        return null;
    }

    /** Such as /html/head/style[2]: a position is given where siblings share the name. */
    public String getXPath() {
        int count = 0;
        int position = 1;
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).name == name) {
                    ++count;
                    if (n == this)
                        position = count;
                }
            }
        }
        String step = "/" + name.localPart + (count > 1 ? "[" + position + "]" : "");
        return (parent instanceof Element ? ((Element) parent).getXPath() + step : step);
    }
}
