/*
 * Builds a document tree from SAX parse events, nesting each element under its parent and
 * collecting text and processing instructions along the way. A stack of open trees holds the
 * current parent, with the target document at the bottom. Character data is gathered in a buffer
 * and becomes one text node when the next element start, element end or processing instruction
 * arrives. Each element also records its source position, storing the source URL only where it
 * differs from the nearest ancestor's.
 */
package com.obdelio.xmleditext.xhtml.csstoxsl;

import com.obdelio.xml.doc.Constants;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

final class SAXToDOM extends DefaultHandler2
{
    public final Document doc;

    /**
     * The top is always the node that receives new children; it is pushed in startElement and
     * popped in endElement.
     */
    private Stack<Tree> treeStack;
    /**
     * Null when no character data is pending.
     */
    private StringBuilder buffer;

    private Locator locator;

    public SAXToDOM(Document doc)
    {
        this.doc = doc;

        treeStack = new Stack<Tree>();
        // With the document at the bottom, processing instructions before the root element, and
        // the root itself, attach to the document.
        treeStack.push(this.doc);
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        this.locator = locator;
    }

    @Override
    public void startElement(String ns, String lname, String qname,
        Attributes attrs)
        throws SAXException
    {
        // Pending text must be appended before the new element so that child order follows the
        // source.
        flushBuffer();

        Element elem = new Element(name(ns, lname));

        int count = attrs.getLength();

        for (int i = 0; i < count; ++i)
        {
            qname = attrs.getQName(i);

            // Namespace declarations are skipped because their qualified names start with "xmlns";
            // every other attribute is copied.
            if (!qname.startsWith("xmlns"))
            {
                Name name = name(attrs.getURI(i), attrs.getLocalName(i));
                String value = attrs.getValue(i);
                elem.putAttribute(name, value);
            }
        }

        // The element is not yet on the stack, so the ancestor search in addLocation sees only its
        // ancestors and the document.
        addLocation(elem);

        treeStack.peek().appendChild(elem);
        treeStack.push(elem);
    }

    private static final Name name(String namespaceUri, String localName)
    {
        // SAX reports elements and attributes outside any namespace with an empty URI.
        if (namespaceUri == null || namespaceUri.length() == 0)
        {
            return Name.get(Namespace.NONE, localName);
        }
        else
        {
            Namespace ns = Namespace.get(namespaceUri);
            return Name.get(ns, localName);
        }
    }

    /**
     * For example, the root of a file gets that file's URL, its children from the same file skip
     * it, and an element read from a different entity URL stores its own. An unparsable system id
     * stores no location at all.
     */
    private void addLocation(Element element)
    {
        if (locator == null)
            return;

        String externalForm = locator.getSystemId();
        if (externalForm == null)
            return;

        URL url = null;
        try
        {
            url = new URL(externalForm);
        }
        catch (MalformedURLException e)
        {}

        if (url == null)
            return;

        boolean leave = false;

        // Only the nearest ancestor that has a URL decides.
        for (int i = treeStack.size()-1; i >= 0; --i)
        {
            Tree tree = treeStack.get(i);

            URL prev = (URL) tree.getProperty(Constants.SOURCE_URL_PROPERTY);

            if (prev != null)
            {
                if (prev.equals(url))
                    leave = true;
                break;
            }
        }

        if (!leave)
            element.putProperty(Constants.SOURCE_URL_PROPERTY, url);

        // Stored whenever a URL was parsed; SAX locators report -1 for unknown values.
        element.putProperty(Constants.LINE_COLUMN_PROPERTY,
            new int [] {locator.getLineNumber(), locator.getColumnNumber()});
    }

    @Override
    public void endElement(String ns, String lname, String qname)
    {
        flushBuffer();
        treeStack.pop();
    }

    private void flushBuffer()
    {
        if (buffer != null)
        {
            // Clearing the buffer makes the next characters call start a new text node.
            treeStack.peek().appendChild(new Text(buffer.toString()));
            buffer = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (buffer == null)
            buffer = new StringBuilder();
        buffer.append(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
    {
        if (buffer == null)
            buffer = new StringBuilder();
        buffer.append(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data)
        throws SAXException
    {
        flushBuffer();
        treeStack.peek().appendChild(new ProcessingInstruction(target, data));
    }
}
