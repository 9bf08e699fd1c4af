// Stand-in for the host editor's class Document: the root of a document tree.
package com.obdelio.xml.doc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Document extends Tree {
    private DocumentTypeDeclaration documentTypeDeclaration;
    private final List<Consumer<DocumentEvent[]>> listeners = new ArrayList<>();
    private final List<DocumentEvent> events = new ArrayList<>();
    private int editLevel;

    public Type getType() {
        return Type.DOCUMENT;
    }

    public Element getRootElement() {
        return getChildElement(0);
    }

    public DocumentTypeDeclaration getDocumentTypeDeclaration() {
        return documentTypeDeclaration;
    }

    public void setDocumentTypeDeclaration(DocumentTypeDeclaration dtd) {
        documentTypeDeclaration = dtd;
    }

    /** The listener receives the changes of each outermost edit when it ends. */
    public void addDocumentListener(Consumer<DocumentEvent[]> listener) {
        listeners.add(listener);
    }

    public void beginEdit() {
        ++editLevel;
    }

    public void endEdit() {
        if (--editLevel > 0 || events.isEmpty())
            return;
        DocumentEvent[] changes = events.toArray(new DocumentEvent[0]);
        events.clear();
        for (Consumer<DocumentEvent[]> listener : listeners)
            listener.accept(changes);
    }

    void record(Node node) {
        if (editLevel > 0)
            events.add(new DocumentEvent(node));
    }
}
