// Stand-in for the host editor's class StyleSheetLoader. Parsing is handed to htmlunit-cssparser;
// rules are kept from @import sheets and from @media blocks for a handled medium or "all".
package com.obdelio.xmledit.stylesheet;

import com.obdelio.util.ThrowableUtil;
import com.obdelio.xmledit.cssparser.ParseUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.htmlunit.cssparser.dom.AbstractCSSRuleImpl;
import org.htmlunit.cssparser.dom.CSSImportRuleImpl;
import org.htmlunit.cssparser.dom.CSSMediaRuleImpl;
import org.htmlunit.cssparser.dom.CSSRuleListImpl;
import org.htmlunit.cssparser.dom.CSSStyleRuleImpl;
import org.htmlunit.cssparser.dom.MediaListImpl;
import org.htmlunit.cssparser.parser.CSSErrorHandler;
import org.htmlunit.cssparser.parser.CSSOMParser;
import org.htmlunit.cssparser.parser.CSSParseException;
import org.htmlunit.cssparser.parser.InputSource;
import org.htmlunit.cssparser.parser.Locator;
import org.htmlunit.cssparser.parser.selector.Selector;

public final class StyleSheetLoader {
    public static final String[] SCREEN = { "screen" };

    private String[] handledMedia = getDefaultHandledMedia();
    private final List<StyleParser.Warning> warnings = new ArrayList<>();

    public static String[] getDefaultHandledMedia() {
        return SCREEN;
    }

    public void setHandledMedia(String[] media) {
        handledMedia = media;
    }

    /** The warnings of the last load. */
    public StyleParser.Warning[] getWarnings() {
        return warnings.toArray(new StyleParser.Warning[0]);
    }

    /**
     * Parses the text of a style sheet read from url. The last two arguments are the host's
     * options; this stand-in takes none.
     */
    public StyleSheet load(String text, URL url, Object option1, Object option2)
        throws IOException {
        warnings.clear();
        StyleSheet styleSheet = new StyleSheet();
        parse(text, url, styleSheet);
        return styleSheet;
    }

    private void parse(String text, URL url, StyleSheet styleSheet) throws IOException {
        CSSOMParser parser = new CSSOMParser();
        parser.setErrorHandler(new CSSErrorHandler() {
                public void warning(CSSParseException e) { addWarning(e); }
                public void error(CSSParseException e) { addWarning(e); }
                public void fatalError(CSSParseException e) { addWarning(e); }
            });
        String href = (url == null ? null : url.toExternalForm());
        InputSource source = new InputSource(new StringReader(text));
        source.setURI(href);
        CSSRuleListImpl rules = parser.parseStyleSheet(source, href).getCssRules();
        addRules(rules, url, styleSheet);
    }

    private void addWarning(CSSParseException e) {
        warnings.add(new StyleParser.Warning(e.getURI(), e.getLineNumber(), e.getColumnNumber(),
                                             e.getMessage()));
    }

    private void addRules(CSSRuleListImpl rules, URL url, StyleSheet styleSheet) {
        for (AbstractCSSRuleImpl rule : rules.getRules()) {
            if (rule instanceof CSSStyleRuleImpl) {
                CSSStyleRuleImpl styleRule = (CSSStyleRuleImpl) rule;
                for (Selector selector : styleRule.getSelectors())
                    styleSheet.add(new StyleSpec(selector, styleRule.getStyle()));
            } else if (rule instanceof CSSMediaRuleImpl) {
                CSSMediaRuleImpl mediaRule = (CSSMediaRuleImpl) rule;
                if (isHandled(mediaRule.getMediaList()))
                    addRules(mediaRule.getCssRules(), url, styleSheet);
            } else if (rule instanceof CSSImportRuleImpl) {
                CSSImportRuleImpl importRule = (CSSImportRuleImpl) rule;
                if (isHandled(importRule.getMedia()))
                    importSheet(importRule, url, styleSheet);
            }
        }
    }

    private void importSheet(CSSImportRuleImpl importRule, URL url, StyleSheet styleSheet) {
        try {
            URL importURL = new URL(url, importRule.getHref());
            parse(ParseUtil.loadSource(importURL), importURL, styleSheet);
        } catch (IOException e) {
            Locator at = importRule.getLocator();
            warnings.add(new StyleParser.Warning(
                String.valueOf(url), at.getLineNumber(), at.getColumnNumber(),
                "cannot import \"" + importRule.getHref() + "\": " + ThrowableUtil.reason(e)));
        }
    }

    private boolean isHandled(MediaListImpl media) {
        if (media == null || media.getLength() == 0)
            return true;
        for (int i = 0; i < media.getLength(); ++i) {
            String medium = media.mediaQuery(i).getMedia();
            if ("all".equalsIgnoreCase(medium) || Arrays.asList(handledMedia).contains(medium))
                return true;
        }
        return false;
    }
}
