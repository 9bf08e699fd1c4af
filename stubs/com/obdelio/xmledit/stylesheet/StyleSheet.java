// Stand-in for the host editor's class StyleSheet: style rules in source order.
package com.obdelio.xmledit.stylesheet;

import com.obdelio.xml.doc.Element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class StyleSheet {
    private final List<StyleSpec> specs = new ArrayList<>();

    void add(StyleSpec spec) {
        specs.add(spec);
    }

    /** Adds the other sheet's rules after this sheet's own. */
    public void merge(StyleSheet other) {
        specs.addAll(other.specs);
    }

    /**
     * Puts the rules that match the element in cascade order, by specificity then source order,
     * into styleSpecs, at most its length of them, and returns their count.
     */
    public int findStyleSpec(Element element, StyleSpec[] styleSpecs) {
        List<StyleSpec> found = new ArrayList<>();
        for (StyleSpec spec : specs) {
            if (spec.matches(element))
                found.add(spec);
        }
        // A stable sort: equal specificities stay in source order.
        found.sort(Comparator.comparing(spec -> spec.selector.getSelectorSpecificity()));

        int count = Math.min(found.size(), styleSpecs.length);
        for (int i = 0; i < count; ++i)
            styleSpecs[i] = found.get(i);
        return count;
    }
}
