/*
 * Holds the iframe attributes the editor dialog works on: src, width, height, sandbox tokens and
 * the allowfullscreen and allowpaymentrequest flags. createFromElement reads them, equals tells
 * whether an edit changed anything, and applyToElement writes them back. Null values and
 * non-positive sizes mean the attribute is absent.
 */
package com.obdelio.xmleditext.xhtml.iframe;

import com.obdelio.util.ObjectUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;

import java.util.Arrays;

final class IframeInfo {

    public final String src;
    public final int width;
    public final int height;
    /**
     * Tokens are lowercased when read from an element; null means no sandbox attribute.
     */
    public final String[] sandbox;
    /**
     * Null means absent and Boolean.TRUE means present; createFromElement never produces
     * Boolean.FALSE.
     */
    public final Boolean allowfullscreen;
    public final Boolean allowpaymentrequest;

    public IframeInfo(String src, int width, int height,
                      String[] sandbox, Boolean allowfullscreen,
                      Boolean allowpaymentrequest) {
        this.src = src;
        this.width = width;
        this.height = height;
        this.sandbox = sandbox;
        this.allowfullscreen = allowfullscreen;
        this.allowpaymentrequest = allowpaymentrequest;
    }

    /**
     * src is normalized as in Iframe.updateContent, with empty and "???" treated as absent, but is
     * kept unresolved as written; sizes outside 1..Integer.MAX_VALUE are read as -1.
     */
    public static IframeInfo createFromElement(Element element) {
        String src = element.getAnyURIAttribute(Name.get("src"), null);
        if (src != null && (src.length() == 0 || "???".equals(src)))
            src = null;

        int width = element.getIntAttribute(Name.get("width"), 1, Integer.MAX_VALUE, -1);
        int height = element.getIntAttribute(Name.get("height"), 1, Integer.MAX_VALUE, -1);

        String[] sandbox =
            element.getListAttribute(Name.get("sandbox"), null);
        if (sandbox != null) {
            // Lowercases in place in the array returned by getListAttribute.
            for (int i = 0, length = sandbox.length; i < length; ++i)
                sandbox[i] = sandbox[i].toLowerCase();
        }

        Boolean allowfullscreen =
            (element.hasAttribute(Name.get("allowfullscreen")) ? Boolean.TRUE : null);

        Boolean allowpaymentrequest =
            (element.hasAttribute(Name.get("allowpaymentrequest")) ? Boolean.TRUE : null);

        return new IframeInfo(src, width, height, sandbox,
                              allowfullscreen, allowpaymentrequest);
    }

    /**
     * Every attribute is either set or removed, so a non-positive size or null field deletes the
     * attribute. Example: sandbox {"allow-forms", "allow-scripts"} is written as "allow-forms
     * allow-scripts", and a present flag is written with its own name as the value.
     */
    public boolean applyToElement(Element element) {
        boolean changed = false;

        if (setAttribute(element, Name.get("src"), src))
            changed = true;

        if (setAttribute(element, Name.get("width"),
                (width > 0 ? Integer.toString(width) : null)))
            changed = true;

        if (setAttribute(element, Name.get("height"),
                (height > 0 ? Integer.toString(height) : null)))
            changed = true;

        if (setAttribute(element, Name.get("sandbox"),
                (sandbox != null ? StringUtil.join(' ', sandbox) : null)))
            changed = true;

        if (setAttribute(element, Name.get("allowfullscreen"),
                (allowfullscreen != null ? "allowfullscreen" : null)))
            changed = true;

        if (setAttribute(element, Name.get("allowpaymentrequest"),
                (allowpaymentrequest != null ? "allowpaymentrequest" : null)))
            changed = true;

        return changed;
    }

    /**
     * An attribute whose current value already equals the new value, including both null, is left
     * untouched and not counted as a change.
     */
    private static boolean setAttribute(Element element, Name name, String newValue) {
        if (ObjectUtil.equals(element.getAttribute(name), newValue)) {
            return false;
        }

        if (newValue == null)
            element.removeAttribute(name);
        else
            element.putAttribute(name, newValue);

        return true;
    }

    /**
     * The sandbox arrays are compared element by element, so token order matters; the two flags
     * are compared by reference.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof IframeInfo))
            return false;

        IframeInfo other = (IframeInfo) obj;

        return (
            ObjectUtil.equals(src, other.src) &&
            width == other.width &&
            height == other.height &&
            Arrays.equals(sandbox, other.sandbox) &&
            allowfullscreen == other.allowfullscreen &&
            allowpaymentrequest == other.allowpaymentrequest);
    }
}
