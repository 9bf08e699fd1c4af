// Stand-in for the host editor's class DocumentView: the editor's view of one document. Its panel
// holds only the components that the example puts there.
package com.obdelio.xmledit.view;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xmledit.edit.MarkManager;

import javax.swing.JPanel;

public final class DocumentView {
    private final Document document;
    private final JPanel panel = new JPanel();
    private final MarkManager markManager = new MarkManager();

    public DocumentView(Document document) {
        this.document = document;
    }

    public JPanel getPanel() {
        return panel;
    }

    public Document getDocument() {
        return document;
    }

    public MarkManager getMarkManager() {
        return markManager;
    }

    public void selectNode(Node node) {
        markManager.set("SELECTED", node);
    }

    /** This stand-in view has no caret to move. */
    public void ensureDotIsInside(Element element) {}

    /** Names the last undoable edit, printed here in place of the host's Edit menu. */
    public void describeUndo(String description) {
        System.out.println("Undoable edit: " + description);
    }
}
