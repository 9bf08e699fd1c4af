// Stand-in for the host editor's class ComponentUtil.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Element;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public final class ComponentUtil {
    private ComponentUtil() {}

    /** When the component gains the focus, its element is selected in the view. */
    public static void addFocusGainedListener(Component component, Element element,
                                              StyledViewFactory viewFactory) {
        component.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    viewFactory.view.selectNode(element);
                }
            });
    }
}
