// Stand-in for the host editor's interface ComponentFactory: makes the component that shows an
// element in the styled view.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.Component;

public interface ComponentFactory {
    Component createComponent(Element element, Style initialStyle, StyleValue[] styleValues,
                              StyledViewFactory styledViewFactory,
                              boolean[] unhandledStyleValues);
}
