// Stand-in for the host editor's class MarkManager: the named marks of a document view.
package com.obdelio.xmledit.edit;

import com.obdelio.xml.doc.Node;

import java.util.HashMap;
import java.util.Map;

public final class MarkManager {
    private final Map<String, Node> marks = new HashMap<>();

    public void set(String name, Node node) {
        marks.put(name, node);
    }

    public void remove(String name) {
        marks.remove(name);
    }

    /** Begins a batch of mark changes; this stand-in has no listeners to batch them for. */
    public void beginMark() {}

    public void endMark() {}
}
