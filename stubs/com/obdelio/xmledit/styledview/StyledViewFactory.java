// Stand-in for the host editor's class StyledViewFactory: the styled view of one DocumentView,
// and the record of which element changes rebuild a view.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.view.DocumentView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StyledViewFactory {
    final DocumentView view;
    private final Style defaultStyle = new Style();
    private final CustomViewManager customViewManager;
    private final Set<List<Name>> dependencies = new HashSet<>();

    public StyledViewFactory(DocumentView view) {
        this.view = view;
        customViewManager = new CustomViewManager(view.getDocument());
    }

    public Style getDefaultStyle() {
        return defaultStyle;
    }

    public CustomViewManager getCustomViewManager() {
        return customViewManager;
    }

    public boolean hasDependency(Name elementName, Name attrName) {
        return dependencies.contains(List.of(elementName, attrName));
    }

    /** A change in the children of such an element rebuilds its view. */
    public void addDependencyOnChildren(Namespace ns, String localName) {
        dependencies.add(List.of(Name.get(ns, localName)));
    }

    /** A change of that attribute of such an element rebuilds its view. */
    public void addDependency(Namespace ns, String localName,
                              Namespace attrNs, String attrLocalName) {
        dependencies.add(List.of(Name.get(ns, localName), Name.get(attrNs, attrLocalName)));
    }
}
