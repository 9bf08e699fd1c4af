// Stand-in for the host editor's class DocumentEvent: one change made inside a document edit.
package com.obdelio.xml.doc;

public final class DocumentEvent {
    /** The node whose attributes or children changed. */
    public final Node node;

    public DocumentEvent(Node node) {
        this.node = node;
    }
}
