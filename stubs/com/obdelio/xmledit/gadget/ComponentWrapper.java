// Stand-in for the host editor's class ComponentWrapper: holds a component in the document view.
package com.obdelio.xmledit.gadget;

import com.obdelio.xmledit.view.DocumentView;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public final class ComponentWrapper extends JPanel {
    private final DocumentView root;

    public ComponentWrapper(DocumentView root, Component component) {
        super(new BorderLayout());
        this.root = root;
        add(component);
        if (component instanceof WrappedComponent)
            ((WrappedComponent) component).setComponentWrapper(this);
    }

    public DocumentView getRoot() {
        return root;
    }

    /** Lays the component out again, after its preferred size changed. */
    public void refresh() {
        revalidate();
        repaint();
    }
}
