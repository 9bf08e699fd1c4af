// Stand-in for the host editor's class Node: a node of the document tree.
package com.obdelio.xml.doc;

public abstract class Node {
    public enum Type { DOCUMENT, ELEMENT, TEXT, COMMENT, PROCESSING_INSTRUCTION }

    Tree parent;
    Node next;

    public abstract Type getType();

    public Tree getParent() {
        return parent;
    }

    public Node getNextSibling() {
        return next;
    }

    public Element getNextElement() {
        Node node = next;
        while (node != null && node.getType() != Type.ELEMENT)
            node = node.next;
        return (Element) node;
    }

    /** Returns null for a node that is not inside a document. */
    public Document getDocument() {
        Node node = this;
        while (node.parent != null)
            node = node.parent;
        return (node instanceof Document ? (Document) node : null);
    }

    /** Tells the document, if any, that this node's attributes or children changed. */
    void changed() {
        Document doc = getDocument();
        if (doc != null)
            doc.record(this);
    }
}
