/*
 * Builds the Iframe component for an element during styled-view construction. The placeholder
 * color starts from the view's default background, or white when none is set, and is passed
 * through AWTUtil.convertToGray with -0.05. The new Iframe is registered with the custom view
 * manager as the element's BasicElementEditor, and a focus-gained listener is added through
 * ComponentUtil before it is returned.
 */
package com.obdelio.xmleditext.xhtml.iframe;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.ComponentFactory;
import com.obdelio.xmledit.styledview.ComponentUtil;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.Color;
import java.awt.Component;

public final class IframeFactory implements ComponentFactory {

    public Component createComponent(Element element, Style initialStyle,
                                     StyleValue[] styleValues,
                                     StyledViewFactory styledViewFactory,
                                     boolean[] unhandledStyleValues) {
        // Create a placeholder color.
        Color baseColor =
            styledViewFactory.getDefaultStyle().backgroundColor;
        if (baseColor == null)
            baseColor = Color.white;
        baseColor = AWTUtil.convertToGray(baseColor, -0.05f); // -5%

        Iframe iframe = new Iframe(element, baseColor);

        // Add as BasicElementEditor.
        styledViewFactory.getCustomViewManager().add(iframe, element);
            
        ComponentUtil.addFocusGainedListener(iframe, element, styledViewFactory);

        return iframe;
    }
}
