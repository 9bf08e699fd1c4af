/*
 * Tests `UserStyleSheets.findStyleSpec`, which collects the CSS rules of a page that apply to a
 * given element. The tests cover linked, imported and inline sheets; the choice among preferred
 * and alternate sets; filtering by media; warnings; and the caching of sheets until reset.
 * Warnings go to the console lambda, which stores them as `type message` in `warnings`. `specs`
 * joins the specs found for the page's first p.
 */
package com.obdelio.xmleditext.xhtml.csstoxsl;

import static com.obdelio.xmleditext.xhtml.TestFiles.first;
import static com.obdelio.xmleditext.xhtml.TestFiles.page;
import static com.obdelio.xmleditext.xhtml.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.stylesheet.StyleSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserStyleSheetsTest {
    @TempDir Path dir;

    private final List<String> warnings = new ArrayList<>();
    private UserStyleSheets styleSheets =
        new UserStyleSheets((message, type) -> warnings.add(type + " " + message));

    /** The specs of the first p of the document. */
    private String specs(Document doc) {
        // The buffer holds up to 10 specs; `findStyleSpec` returns how many of them it filled.
        StyleSpec[] specs = new StyleSpec[10];
        int count = styleSheets.findStyleSpec(first(doc, "p"), specs);
        return Arrays.stream(specs, 0, count).map(String::valueOf)
            .collect(Collectors.joining(" "));
    }

    @Test
    void findsTheSpecsOfAnElementInItsDocumentsStyleSheets() throws Exception {
        // main.css imports base.css and holds an id rule ahead of its p rule.
        write(dir, "main.css", "@import 'base.css'; #i { top: 1px } p { color: red }");
        write(dir, "base.css", "p { margin: 0 }");
        Document doc = page(dir, "", "<link rel='stylesheet' href='main.css'/>" +
                            "<style>p { color: blue } div p { left: 2px }</style>",
                            "<div><p id='i'/></div>");

        // The imported base.css rule comes first, then main.css, then the style element. The id
        // rule, printed as `*#i`, comes last even though main.css lists it first.
        assertEquals("p { margin: 0 } p { color: red } p { color: blue } div p { left: 2px }" +
                     " *#i { top: 1px }", specs(doc));
        assertEquals(List.of(), warnings);
    }

    @Test
    void thePreferredSetIsTheDefaultStyleMetaElseTheFirstTitle() throws Exception {
        write(dir, "light.css", "p { color: white }");
        write(dir, "dark.css", "p { color: black }");
        write(dir, "untitled.css", "p { color: gray }");
        String links = "<link rel='stylesheet' title='Light' href='light.css'/>" +
            "<link rel='alternate stylesheet' title='Dark' href='dark.css'/>" +
            "<link rel='alternate stylesheet' href='untitled.css'/>";

        // The meta is matched despite the spaces and mixed case in `Default-Style`. Its content
        // selects the set titled Dark, so neither the Light sheet nor the untitled alternate
        // applies.
        Document doc = page(dir, "", "<meta http-equiv=' Default-Style ' content='Dark'/>" +
                            links, "<p/>");
        assertEquals("p { color: black }", specs(doc));

        // Without the meta, the first titled sheet, Light, is used.
        doc = page(dir, "", links, "<p/>");
        assertEquals("p { color: white }", specs(doc));
    }

    @Test
    void keepsOnlySheetsAndRulesForTheHandledMedia() throws Exception {
        // By default, only screen rules apply: print-only sheets and `@media print` rules are
        // dropped, while `all`, `screen` and mixed lists are kept.
        Document doc = page(dir, "", "<style media='print'>p { top: 1px }</style>" +
            "<style media='screen, print'>p { top: 2px }</style>" +
            "<style media='all'>p { top: 3px }</style>" +
            "<style>@media print { p { top: 4px } } @media screen { p { top: 5px } }</style>" +
            "<style media='screen'>p { top: 6px }</style>", "<p/>");

        assertEquals("p { top: 2px } p { top: 3px } p { top: 5px } p { top: 6px }", specs(doc));
        // A second instance handles print only and reuses the first one's console.
        styleSheets = new UserStyleSheets(new String[] { "print" }, styleSheets.console);
        assertEquals("p { top: 1px } p { top: 2px } p { top: 3px } p { top: 4px }", specs(doc));
    }

    @Test
    void warnsOfAMissingSheetAndABadHrefAndAParseErrorAndAppliesTheOthers() throws Exception {
        write(dir, "broken.css", "div { color: ; }");
        // A missing file, an invalid href and a CSS parse error each give a warning, and the valid
        // p rule is still applied.
        Document doc = page(dir, "", "<link rel='stylesheet' href='missing.css'/>" +
            "<link rel='stylesheet' type='text/css' href='foo:bad'/>" +
            "<link rel='stylesheet' href='broken.css'/>" +
            "<style>p { top: 1px }</style>", "<p/>");

        assertEquals("p { top: 1px }", specs(doc));
        assertEquals(3, warnings.size());
        // Each warning starts with its type and a `URL:line:column` location. A missing sheet is
        // reported at the page's link, and a parse error inside its own file.
        assertTrue(warnings.get(0).startsWith("WARNING " + dir.toUri().toURL() + "page.xhtml:1:"));
        assertTrue(warnings.get(0).contains("missing.css"));
        assertTrue(warnings.get(1).endsWith("Invalid value \"foo:bad\" for attribute \"href\"."));
        assertTrue(warnings.get(2).startsWith("WARNING " + dir.toUri().toURL() + "broken.css:1:"));
    }

    @Test
    void keepsTheSheetsOfADocumentUntilReset() throws Exception {
        // The first lookup loads main.css; changing the file afterward has no effect until
        // `reset`.
        write(dir, "main.css", "p { color: red }");
        Document doc = page(dir, "", "<link rel='stylesheet' href='main.css'/>", "<p/>");
        specs(doc);
        write(dir, "main.css", "p { color: green }");

        assertEquals("p { color: red }", specs(doc));
        styleSheets.reset();
        assertEquals("p { color: green }", specs(doc));
    }
}
