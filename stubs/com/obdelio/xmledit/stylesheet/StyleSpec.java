// Stand-in for the host editor's class StyleSpec: one rule, with a single selector, and its
// declarations. Matches type, *, .class, #id, [attr] and [attr=value] selectors, joined by
// descendant and child combinators; other selectors never match.
package com.obdelio.xmledit.stylesheet;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.name.Name;

import java.util.Arrays;

import org.htmlunit.cssparser.dom.CSSStyleDeclarationImpl;
import org.htmlunit.cssparser.parser.condition.Condition;
import org.htmlunit.cssparser.parser.selector.DescendantSelector;
import org.htmlunit.cssparser.parser.selector.ChildSelector;
import org.htmlunit.cssparser.parser.selector.ElementSelector;
import org.htmlunit.cssparser.parser.selector.Selector;

public final class StyleSpec {
    public final Selector selector;
    public final CSSStyleDeclarationImpl declarations;

    StyleSpec(Selector selector, CSSStyleDeclarationImpl declarations) {
        this.selector = selector;
        this.declarations = declarations;
    }

    public String toString() {
        return selector + " { " + declarations.getCssText() + " }";
    }

    boolean matches(Element element) {
        return matches(selector, element);
    }

    private static boolean matches(Selector selector, Element element) {
        switch (selector.getSelectorType()) {
        case ELEMENT_NODE_SELECTOR:
            return matchesElement((ElementSelector) selector, element);
        case CHILD_SELECTOR: {
            Element parent = parentElement(element);
            return matches(selector.getSimpleSelector(), element) && parent != null &&
                matches(((ChildSelector) selector).getAncestorSelector(), parent);
        }
        case DESCENDANT_SELECTOR: {
            if (!matches(selector.getSimpleSelector(), element))
                return false;
            Selector ancestorSelector = ((DescendantSelector) selector).getAncestorSelector();
            for (Element e = parentElement(element); e != null; e = parentElement(e)) {
                if (matches(ancestorSelector, e))
                    return true;
            }
            return false;
        }
        default:
            return false;
        }
    }

    private static Element parentElement(Element element) {
        Tree parent = element.getParent();
        return (parent instanceof Element ? (Element) parent : null);
    }

    private static boolean matchesElement(ElementSelector selector, Element element) {
        String localName = selector.getLocalName();
        if (localName != null && !localName.equals(element.getLocalName()))
            return false;
        if (selector.getConditions() == null)
            return true;

        for (Condition condition : selector.getConditions()) {
            String value = condition.getValue();
            switch (condition.getConditionType()) {
            case ID_CONDITION:
                if (!value.equals(element.getAttribute(Name.get("id"))))
                    return false;
                break;
            case CLASS_CONDITION:
                String[] classes = element.getListAttribute(Name.get("class"), new String[0]);
                if (!Arrays.asList(classes).contains(value))
                    return false;
                break;
            case ATTRIBUTE_CONDITION:
                String attr = element.getAttribute(Name.get(condition.getLocalName()));
                if (attr == null || (value != null && !value.equals(attr)))
                    return false;
                break;
            default:
                return false;
            }
        }
        return true;
    }
}
