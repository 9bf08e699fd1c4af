// Stand-in for the host editor's class Style: the computed style of a view element.
package com.obdelio.xmledit.styledgadget;

import java.awt.Color;

public class Style {
    /** Null when unset. */
    public Color backgroundColor;
}
