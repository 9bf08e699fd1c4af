/*
 * Finds the CSS style specs that apply to an element of an XHTML document, using the style sheets
 * the document itself declares. Results are cached for one document at a time: findStyleSpec
 * reloads only when it is given an element of a different document object. Loading first picks the
 * preferred sheet set name, taken from a "default-style" meta element or else from the first
 * titled persistent sheet. It then walks the tree depth first, loads each link or style element
 * that passes the media, type and set checks, and merges every loaded sheet into one. Load
 * failures and parser warnings go to the console when there is one.
 */
package com.obdelio.xmleditext.xhtml.csstoxsl;

import com.obdelio.util.Console;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xmledit.cssparser.ParseUtil;
import com.obdelio.xmledit.stylesheet.StyleParser;
import com.obdelio.xmledit.stylesheet.StyleSheet;
import com.obdelio.xmledit.stylesheet.StyleSheetLoader;
import com.obdelio.xmledit.stylesheet.StyleSpec;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public final class UserStyleSheets
{
    /**
     * Null keeps the loader's default media.
     */
    public final String [] handledMedia;
    public final Console console;

    /**
     * A single loader is reused; its warnings are read right after each load.
     */
    private final StyleSheetLoader loader;
    /**
     * The document whose sheets are held in styleSheet, which stays null when that document
     * declares none.
     */
    private Document document;
    private StyleSheet styleSheet;

    // ------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------

    public UserStyleSheets(Console console)
    {
        this(StyleSheetLoader.SCREEN, console);
    }

    public UserStyleSheets(String [] handledMedia, Console console)
    {
        this.handledMedia = handledMedia;
        this.console = console;

        this.loader = new StyleSheetLoader();

        if (handledMedia != null)
            this.loader.setHandledMedia(handledMedia);
    }

    // ------------------------------------------------------------------------
    // Loading user style sheets
    // ------------------------------------------------------------------------

    /**
     * Forgets the style sheet loaded for the last document.
     */
    public void reset()
    {
        if (document != null)
        {
            document = null;
            styleSheet = null;
        }
    }

    /**
     * Finds the style specs matching the element, loading the style sheets
     * of its document first when needed.
     */
    public int findStyleSpec(Element element, StyleSpec [] styleSpecs)
    {
        // Comparison is by identity, so changes to a document after its sheets were loaded are not
        // seen until reset is called.
        Document doc = element.getDocument();

        if (doc != document)
            loadFrom(doc);

        if (styleSheet != null)
            return styleSheet.findStyleSpec(element, styleSpecs);
        else
            return 0;
    }

    private void loadFrom(Document doc)
    {
        // The document is recorded before loading, so a document without sheets is not reloaded on
        // every call.
        document = doc;
        styleSheet = null;

        if (doc != null)
        {
            Element root = doc.getRootElement();

            // One-element arrays serve as out parameters; isCSSLink writes the alternate flag and
            // isMemberOfSet reads it.
            boolean []alternatePtr = new boolean[1];
            String setName = findSetName(root, alternatePtr);

            StyleSheet []stylePtr = new StyleSheet[1];
            doLoadFrom(root, setName, alternatePtr, stylePtr);

            styleSheet = stylePtr[0];
        }
    }

    /**
     * Returns the preferred style sheet set name: the content of a
     * "default-style" meta element if any, otherwise the first suitable title.
     */
    private String findSetName(Element root, boolean []alternatePtr)
    {
        String setName = null;

        // Only the first child element of the root is checked as a head.
        Element head = root.getChildElement(0);

        if (head != null && head.getName() == HEAD_ELEMENT)
        {
            for (Node n = head.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n.getType() == Node.Type.ELEMENT)
                {
                    Element elem = (Element) n;

                    if (elem.getName() == META_ELEMENT)
                    {
                        String httpEquiv = elem.getAttribute(HTTP_EQUIV_ATTR);

                        // Matching ignores case and surrounding spaces.
                        if (httpEquiv != null &&
                            httpEquiv.trim().toLowerCase().equals("default-style"))
                        {
                            String content = elem.getAttribute(CONTENT_ATTR);

                            if (content != null)
                            {
                                content = XMLText.collapseWhiteSpace(content);
                                // The loop does not stop at a match, so when several meta elements
                                // qualify, the last one wins.
                                if (content.length() > 0)
                                    setName = content;
                            }
                        }
                    }
                }
            }
        }

        if (setName != null)
            return setName;
        else
            return findFirstSheetTitle(root, alternatePtr);
    }

    private String findFirstSheetTitle(Element element, boolean []alternatePtr)
    {
        Name name = element.getName();

        // Alternate links are skipped here, because only a persistent sheet's title may name the
        // preferred set.
        if ((name == LINK_ELEMENT &&
                hasCompatibleMedia(element) &&
                isCSSLink(element, alternatePtr) != null &&
                !alternatePtr[0]) ||
            (name == STYLE_ELEMENT &&
                hasCompatibleMedia(element) &&
                isCSS(element)))
        {
            String title = element.getAttribute(TITLE_ATTR);
            if (title != null)
            {
                title = XMLText.collapseWhiteSpace(title);
                if (title.length() > 0)
                    return title;
            }
        }

        // The search is preorder, so the first qualifying title in document order wins.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getType() == Node.Type.ELEMENT)
            {
                String setName = findFirstSheetTitle((Element) n, alternatePtr);
                if (setName != null)
                    return setName;
            }
        }

        return null;
    }

    private boolean hasCompatibleMedia(Element element)
    {
        String elemMedia = element.getAttribute(MEDIA_ATTR);
        // An absent media attribute means the sheet applies to every medium.
        if (elemMedia == null)
            return true;

        elemMedia = elemMedia.toLowerCase();
        // Matching is by substring of the lowercased attribute: media="Screen, Print" matches a
        // handled "screen" entry.
        if (elemMedia.indexOf("all") >= 0)
            return true;

        String [] checkedMedia = handledMedia;
        // Without configured media, the loader keeps its default media; so does this check.
        if (checkedMedia == null)
            checkedMedia = StyleSheetLoader.getDefaultHandledMedia();

        for (String media: checkedMedia)
        {
            if (elemMedia.indexOf(media) >= 0)
                return true;
        }

        return false;
    }

    /**
     * If "link" refers to a CSS style sheet, return its href, otherwise
     * return null. If <code>alternate</code> is not <code>null</code>, it
     * receives whether the link is an "alternate stylesheet".
     */
    private static String isCSSLink(Element link, boolean []alternate)
    {
        String val = link.getAttribute(REL_ATTR);
        if (val == null)
            return null;

        // Collapsing spaces makes " Alternate   StyleSheet " match the second form.
        val = XMLText.collapseWhiteSpace(val).toLowerCase();

        if ("stylesheet".equals(val))
        {
            if (alternate != null)
                alternate[0] = false;
        }
        else if ("alternate stylesheet".equals(val))
        {
            if (alternate != null)
                alternate[0] = true;
        }
        else
            return null;

        val = link.getAttribute(HREF_ATTR);
        if (val == null || (val = val.trim()).length() == 0)
            return null;

        String type = link.getAttribute(TYPE_ATTR);
        if (type == null)
        {
            // Without a type, the href must end in ".css" in any case. An href shorter than four
            // characters gives a negative offset, so regionMatches returns false and the link is
            // rejected.
            if (!val.regionMatches(true, val.length()-4, ".css", 0, 4))
                return null;
        }
        else
        {
            type = type.trim().toLowerCase();
            if (!type.equals("text/css"))
                return null;
        }

        return val;
    }

    private void doLoadFrom(Element element, String setName,
        boolean []alternatePtr, StyleSheet []stylePtr)
    {
        StyleSheet css = null;
        Name name = element.getName();

        String href;

        // In this condition isCSSLink runs first and sets the alternate flag that isMemberOfSet
        // reads next.
        if (name == LINK_ELEMENT &&
            hasCompatibleMedia(element) &&
            (href = isCSSLink(element, alternatePtr)) != null &&
            isMemberOfSet(element, setName, alternatePtr))
        {
            css = loadStyleSheet(href, element);
        }
        else if (name == STYLE_ELEMENT &&
            hasCompatibleMedia(element) &&
            isMemberOfSet(element, setName, null) &&
            isCSS(element))
        {
            // A null href tells loadStyleSheet to read the element's own content.
            css = loadStyleSheet(null, element);
        }

        if (css != null)
            mergeStyleSheet(css, stylePtr);

        // Recursion visits every element, so sheets are merged in document order.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getType() == Node.Type.ELEMENT)
                doLoadFrom((Element) n, setName, alternatePtr, stylePtr);
        }
    }

    private static boolean isCSS(Element element)
    {
        String type = element.getAttribute(TYPE_ATTR);
        if (type == null)
            return true;
        else
        {
            type = type.trim().toLowerCase();
            return type.equals("text/css");
        }
    }

    /**
     * Untitled style sheets always apply, except alternate ones; titled
     * ones apply only when their title is the set name.
     */
    private static boolean isMemberOfSet(Element element, String setName,
        boolean []alternatePtr)
    {
        String title = element.getAttribute(TITLE_ATTR);
        if (title == null)
        {
            // Style elements pass null, so an untitled style element always belongs to the set.
            if (alternatePtr != null && alternatePtr[0])
                return false;
            else
                return true;
        }
        else
        {
            title = XMLText.collapseWhiteSpace(title);
            // With a null set name, a titled sheet never matches, because equals(null) is false.
            return title.equals(setName);
        }
    }

    /**
     * Loads the style sheet referenced by <code>href</code>, or the inline
     * one contained in <code>contextElem</code> when <code>href</code> is
     * <code>null</code>.
     */
    private StyleSheet loadStyleSheet(String href, Element contextElem)
    {
        StyleSheet css = null;

        if (href == null)
        {
            // An empty style element loads nothing and gives no warning.
            String text = loadStyleSource(contextElem);

            if (text != null)
            {
                try
                {
                    // The element's base URL lets relative references inside the inline sheet
                    // resolve.
                    css = loader.load(text, contextElem.getBaseURL(),
                        null, null);

                    reportWarnings(loader.getWarnings());
                }
                catch (IOException e)
                {
                    reportWarning(contextElem,
                        Msg.msg("cannotLoadStyle",
                            contextElem.getXPath(), ThrowableUtil.reason(e)));
                }
            }
        }
        else
        {
            URL url = null;
            try
            {
                // A malformed href leaves url null, which reports an invalid attribute instead of
                // throwing.
                url = XMLCatalogs.resolveURI(href, contextElem.getBaseURL());
            }
            catch (MalformedURLException e)
            {}

            if (url == null)
            {
                reportWarning(contextElem,
                    Msg.msg("invalidAttr", href, "href"));
            }
            else
            {
                try
                {
                    String text = ParseUtil.loadSource(url);

                    css = loader.load(text, url, null, null);
                    reportWarnings(loader.getWarnings());
                }
                catch (IOException e)
                {
                    reportWarning(contextElem,
                        Msg.msg("cannotLoadCSS",
                            URLUtil.toLabel(url), ThrowableUtil.reason(e)));
                }
            }
        }

        return css;
    }

    private static String loadStyleSource(Element element)
    {
        StringBuilder buffer = new StringBuilder();

        // Comment children are read as well, so CSS wrapped in an XML comment inside a style
        // element is still loaded.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            switch (n.getType())
            {
            case TEXT:
            case COMMENT:
                buffer.append(((TextNode) n).getText());
                break;
            default:
                break;
            }
        }

        String text = buffer.toString().trim();
        return text.length() > 0 ? text : null;
    }

    private void reportWarnings(StyleParser.Warning []warnings)
    {
        // Without a console, warnings are dropped.
        if (console != null)
        {
            for (StyleParser.Warning warning: warnings)
            {
                console.showMessage(warning.toString(),
                    Console.MessageType.WARNING);
            }
        }
    }

    private void reportWarning(Element element, String problem)
    {
        if (console != null)
        {
            console.showMessage(StyleParser.Warning.toString(element, problem),
                Console.MessageType.WARNING);
        }
    }

    private static void mergeStyleSheet(StyleSheet src, StyleSheet[] destPtr)
    {
        // The first loaded sheet becomes the target, and each later sheet is merged into it.
        if (destPtr[0] == null)
            destPtr[0] = src;
        else
            destPtr[0].merge(src);
    }

    /**
     * Element names are in the XHTML namespace, while attribute names use no namespace.
     */
    public static final Name HEAD_ELEMENT =
        Name.get(Namespace.XHTML, "head");
    public static final Name META_ELEMENT =
        Name.get(Namespace.XHTML, "meta");
    public static final Name LINK_ELEMENT =
        Name.get(Namespace.XHTML, "link");
    public static final Name STYLE_ELEMENT =
        Name.get(Namespace.XHTML, "style");

    public static final Name HTTP_EQUIV_ATTR =
        Name.get(Namespace.NONE, "http-equiv");
    public static final Name CONTENT_ATTR =
        Name.get(Namespace.NONE, "content");
    public static final Name TITLE_ATTR =
        Name.get(Namespace.NONE, "title");
    public static final Name REL_ATTR =
        Name.get(Namespace.NONE, "rel");
    public static final Name HREF_ATTR =
        Name.get(Namespace.NONE, "href");
    public static final Name TYPE_ATTR =
        Name.get(Namespace.NONE, "type");
    public static final Name MEDIA_ATTR =
        Name.get(Namespace.NONE, "media");
    public static final Name SCOPED_ATTR =
        Name.get(Namespace.NONE, "scoped");
}
