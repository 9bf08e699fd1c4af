/*
 * Checks that `SAXToDOM` builds a `Document` as `Example.load` drives it. The first test covers
 * merged text from CDATA and entity references, a namespaced attribute, a processing instruction,
 * and the expansion of an external parsed entity. It also checks that the source URL property is
 * set on the root and where an entity's content begins, plus a line and column property. The
 * second test calls the handler directly, without namespace processing, to show that namespace
 * declaration attributes are dropped.
 */
package com.obdelio.xmleditext.xhtml.csstoxsl;

import static com.obdelio.xmleditext.xhtml.TestFiles.first;
import static com.obdelio.xmleditext.xhtml.TestFiles.write;
import static com.obdelio.xmleditext.xhtml.csstoxsl.Example.toXML;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.obdelio.xml.doc.Constants;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.AttributesImpl;

class SAXToDOMTest {
    @TempDir Path dir;

    @Test
    void buildsTheDocumentWithTheSourceURLWhereItChanges() throws Exception {
        write(dir, "part.xml", "<div xmlns='http://www.w3.org/1999/xhtml'><em/></div>");
        // The internal subset declares `part` as an external entity in `part.xml`; turning off
        // external DTD loading does not stop it from being expanded.
        write(dir, "page.xhtml", "<!DOCTYPE html [<!ENTITY part SYSTEM 'part.xml'>]>\n" +
              "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:x='urn:x'>\n" +
              "<body x:a='1'>one<![CDATA[ <two>]]> &amp; three<?pi data?>&part;</body></html>");
        Document doc = Example.load(dir.resolve("page.xhtml").toFile());

        Element body = first(doc, "body");
        // The text before the PI, the CDATA section and the `&amp;` reference form one text node,
        // as the next assertion shows.
        assertEquals("<body a=\"1\">one &lt;two&gt; &amp; three<?pi data?><div><em/></div></body>",
                     toXML(body));
        assertEquals("one <two> & three", ((TextNode) body.getFirstChild()).getText());
        // The attribute keeps its `urn:x` namespace, even though `toXML` printed only its local
        // name.
        assertEquals("1", body.getAttribute(Name.get(Namespace.get("urn:x"), "a")));

        // Only the root element and the first element from the entity get a source URL. Body and
        // `em` share the source of their parent, so they have none.
        assertEquals(dir.resolve("page.xhtml").toUri().toURL(),
                     doc.getRootElement().getProperty(Constants.SOURCE_URL_PROPERTY));
        assertNull(body.getProperty(Constants.SOURCE_URL_PROPERTY));
        assertArrayEquals(new int[] { 3, 15 },
                          (int[]) body.getProperty(Constants.LINE_COLUMN_PROPERTY));
        Element div = first(doc, "div");
        assertEquals(dir.resolve("part.xml").toUri().toURL(),
                     div.getProperty(Constants.SOURCE_URL_PROPERTY));
        assertNull(first(doc, "em").getProperty(Constants.SOURCE_URL_PROPERTY));
    }

    @Test
    void dropsNamespaceDeclarations() throws Exception {
        Document doc = new Document();
        SAXToDOM handler = new SAXToDOM(doc);
        AttributesImpl attrs = new AttributesImpl();
        // An `xmlns:x` attribute with an empty local name, next to an ordinary `id`.
        attrs.addAttribute("", "", "xmlns:x", "CDATA", "urn:x");
        attrs.addAttribute("", "id", "id", "CDATA", "a");

        handler.startElement("", "p", "p", attrs);
        handler.endElement("", "p", "p");
        // The element gets the namespace-less name `p`, the same instance that `Name.get` returns.
        assertSame(Name.get("p"), doc.getRootElement().getName());
        assertEquals("<p id=\"a\"/>", toXML(doc.getRootElement()));
    }
}
