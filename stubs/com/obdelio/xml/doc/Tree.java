// Stand-in for the host editor's class Tree: a node with children and properties.
package com.obdelio.xml.doc;

import java.util.HashMap;
import java.util.Map;

public abstract class Tree extends Node {
    private Node firstChild;
    private final Map<Object, Object> properties = new HashMap<>();

    public Node getFirstChild() {
        return firstChild;
    }

    /** The child element at this index among the child elements, or null. */
    public Element getChildElement(int index) {
        Node child = getFirstChild();
        if (child != null && child.getType() != Type.ELEMENT)
            child = child.getNextElement();
        for (; child != null && index > 0; --index)
            child = child.getNextElement();
        return (Element) child;
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    public void putProperty(Object key, Object value) {
        properties.put(key, value);
    }

    public void appendChild(Node child) {
        insertChild(null, child);
    }

    /** Inserts child before the child before; a null before appends it. */
    public void insertChild(Node before, Node child) {
        child.parent = this;
        child.next = before;
        if (firstChild == before) {
            firstChild = child;
        } else {
            Node node = firstChild;
            while (node.next != before)
                node = node.next;
            node.next = child;
        }
        changed();
    }

    public void removeChild(Node child) {
        if (firstChild == child) {
            firstChild = child.next;
        } else {
            Node node = firstChild;
            while (node.next != child)
                node = node.next;
            node.next = child.next;
        }
        child.parent = null;
        child.next = null;
        changed();
    }

    public void replaceChild(Node oldChild, Node newChild) {
        insertChild(oldChild, newChild);
        removeChild(oldChild);
    }
}
