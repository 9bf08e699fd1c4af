package com.obdelio.xmleditext.xhtml;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xmleditext.xhtml.csstoxsl.Example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the files of a test and loads its page the way the example does. */
public final class TestFiles {
    /**
     * An XHTML 1.0 Strict DOCTYPE. Its DTD is not fetched on load.
     */
    public static final String XHTML1_DOCTYPE =
        "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"" +
        " \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";

    public static void write(Path dir, String name, String text) throws IOException {
        Files.writeString(dir.resolve(name), text);
    }

    /** dir/page.xhtml, an XHTML page of this DOCTYPE, head and body. */
    public static Document page(Path dir, String doctype, String head, String body)
        throws Exception {
        // Always page.xhtml, so a second call in the same directory replaces the first page. The
        // root carries the XHTML namespace that elements() matches on.
        write(dir, "page.xhtml", doctype + "<html xmlns='http://www.w3.org/1999/xhtml'><head>" +
              head + "</head><body>" + body + "</body></html>");
        return Example.load(dir.resolve("page.xhtml").toFile());
    }

    /**
     * Throws IndexOutOfBoundsException when the document has no such element.
     */
    public static Element first(Document doc, String localName) {
        return Example.elements(doc, localName).get(0);
    }
}
