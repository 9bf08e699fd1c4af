// The example plays the host editor, which is not available: it loads an XHTML file and runs one
// job of the add-on on it the way the editor does. It lives in this package because it loads
// documents through SAXToDOM, which is package-private.
package com.obdelio.xmleditext.xhtml.csstoxsl;

import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentTypeDeclaration;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.gadget.ComponentWrapper;
import com.obdelio.xmledit.media.MediaInfo;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleSpec;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.cmd.imagemap.ImageMap;
import com.obdelio.xmleditext.xhtml.EditImageMap;
import com.obdelio.xmleditext.xhtml.MediaPlayerDelegateImpl;
import com.obdelio.xmleditext.xhtml.iframe.IframeFactory;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ext.DefaultHandler2;

public final class Example {
    /**
     * The exit status is 2 for bad arguments and 1 when any image map fails. The iframe job
     * returns at once and leaves a window up; the process then ends only when that window is
     * closed.
     */
    public static void main(String[] args) throws Exception {
        // Exactly two arguments are needed, and the first must be one of the four job names;
        // anything else prints the usage line.
        if (args.length != 2 || !List.of("styles", "media", "imagemap", "iframe").contains(args[0])) {
            System.err.println("usage: Example styles|media|imagemap|iframe FILE.xhtml");
            System.exit(2);
        }
        Document doc = load(new File(args[1]));
        switch (args[0]) {
        case "styles": styles(doc); break;
        case "media": media(doc); break;
        case "imagemap": if (!imageMaps(doc)) System.exit(1); break;
        // Only "iframe" can reach this branch, because the check above has already rejected every
        // other first word. The file path becomes the window title.
        default: iframes(doc, args[1]);
        }
    }

    /** Reads the file into a Document; the ids of its DOCTYPE, if any, are kept. */
    public static Document load(File file) throws Exception {
        Document doc = new Document();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness, elements would carry no XHTML namespace, and `elements`
        // would find nothing when names are given.
        factory.setNamespaceAware(true);
        // This parser feature keeps the external DTD subset from being fetched, so a DOCTYPE that
        // points at a remote DTD still parses offline. Entities declared in the internal subset
        // are still expanded; `SAXToDOMTest` loads an external entity this way.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser parser = factory.newSAXParser();
        // `startDTD` arrives only when the file has a DOCTYPE, so a file without one never gets a
        // declaration set. Either id may be null; for example, `<!DOCTYPE html>` gives null for
        // both.
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", new DefaultHandler2() {
                public void startDTD(String name, String publicId, String systemId) {
                    doc.setDocumentTypeDeclaration(new DocumentTypeDeclaration(publicId, systemId));
                }
            });
        parser.parse(file, new SAXToDOM(doc));
        return doc;
    }

    /** The XHTML elements under tree with one of these local names, all when none is given. */
    public static List<Element> elements(Tree tree, String... localNames) {
        List<Element> found = new ArrayList<>();
        for (Node n = tree.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                // The namespace is compared with `==`, so an element matches only when it holds
                // the same `Namespace` object as `Namespace.XHTML`.
                if (localNames.length == 0 || (e.getNamespace() == Namespace.XHTML &&
                        Arrays.asList(localNames).contains(e.getLocalName())))
                    found.add(e);
                found.addAll(elements(e, localNames));
            }
        }
        return found;
    }

    /**
     * Prints, for each element with at least one matching rule, its XPath followed by its specs.
     * Warnings from the style sheets go to stderr, prefixed with their type. `findStyleSpec` fills
     * the fixed 100-slot buffer and returns how many slots it used, and only that many are
     * printed.
     */
    private static void styles(Document doc) {
        UserStyleSheets styleSheets =
            new UserStyleSheets((message, type) -> System.err.println(type + ": " + message));
        StyleSpec[] specs = new StyleSpec[100];
        for (Element e : elements(doc)) {
            int count = styleSheets.findStyleSpec(e, specs);
            if (count > 0) {
                System.out.println(e.getXPath() + ": " + Arrays.stream(specs, 0, count)
                                   .map(String::valueOf).collect(Collectors.joining(" ")));
            }
        }
    }

    /**
     * For each audio or video element, `initDelegate` is run against a styled view factory of the
     * document, and the media info is read and printed. Poster and size are printed for video
     * only. The same info is then written back unchanged, so the printed XML shows how writing
     * normalizes the element, for example a boolean attribute written as `loop="loop"`.
     */
    private static void media(Document doc) {
        StyledViewFactory factory = new StyledViewFactory(new DocumentView(doc));
        MediaPlayerDelegateImpl delegate = new MediaPlayerDelegateImpl();
        for (Element e : elements(doc, "audio", "video")) {
            delegate.initDelegate(e, factory.getDefaultStyle(), null, factory);
            MediaInfo info = new MediaInfo();
            delegate.getMediaInfo(e, info);
            System.out.println(e.getLocalName() + ": sources " + Arrays.stream(info.sources)
                               .map(s -> s.src.href + " (" + s.type + ")")
                               .collect(Collectors.joining(", ")) +
                               "; autoplay=" + info.autoPlay + " loop=" + info.loop +
                               " muted=" + info.muted + " controls=" + info.controls +
                               (e.getLocalName().equals("audio") ? "" : " poster=" +
                                (info.poster == null ? null : info.poster.href) +
                                " width=" + info.width + " height=" + info.height));
            // The media dialog, closed unchanged.
            delegate.setMediaInfo(e, info);
            System.out.println(toXML(e));
        }
    }

    /**
     * The lambda stands in for the image map window: it prints the map it is given and returns it
     * unchanged, so `edit` writes back what it read. A `RuntimeException` (for example a map with
     * neither name nor id) is reported, and the remaining maps are still processed. The return
     * value is false if any map failed, which makes `main` exit with 1.
     */
    private static boolean imageMaps(Document doc) {
        boolean ok = true;
        for (Element map : elements(doc, "map")) {
            try {
                // The image map editor window, closed unchanged.
                new EditImageMap().edit(map, imageMap -> {
                        printAreas(imageMap);
                        return imageMap;
                    });
                System.out.println(toXML(map));
            } catch (RuntimeException e) {
                System.err.println("Error: " + e.getMessage());
                ok = false;
            }
        }
        return ok;
    }

    private static void printAreas(ImageMap map) {
        // No image observer is passed.
        System.out.println("image " + map.image.getWidth(null) + "x" + map.image.getHeight(null));
        for (ImageMap.Area area : map.areas) {
            // An area of any other kind, such as one with the default shape, prints with empty
            // coords.
            String coords = "";
            if (area instanceof ImageMap.RectangleArea)
                coords = ImageMap.toHTMLRectangleCoords(((ImageMap.RectangleArea) area).rectangle);
            else if (area instanceof ImageMap.CircleArea)
                coords = ImageMap.toHTMLCircleCoords(((ImageMap.CircleArea) area).bounds);
            else if (area instanceof ImageMap.PolygonArea)
                coords = ImageMap.toHTMLPolygonCoords(((ImageMap.PolygonArea) area).polygon);
            System.out.println("area " + area.shape + " " + coords + " href=" + area.linkTarget +
                               " text=" + area.linkText);
        }
    }

    /**
     * All Swing work runs on the event dispatch thread. Each iframe element gets a component from
     * `IframeFactory`, wrapped in a `ComponentWrapper` and added to the view's panel. When the
     * window is closed, each iframe element is printed, showing any edit made from its dialog, and
     * the process exits with 0.
     */
    private static void iframes(Document doc, String title) {
        SwingUtilities.invokeLater(() -> {
                DocumentView view = new DocumentView(doc);
                StyledViewFactory factory = new StyledViewFactory(view);
                List<Element> iframes = elements(doc, "iframe");
                for (Element e : iframes) {
                    view.getPanel().add(new ComponentWrapper(view, new IframeFactory()
                        .createComponent(e, factory.getDefaultStyle(), null, factory, null)));
                }
                JFrame frame = new JFrame(title);
                frame.add(new JScrollPane(view.getPanel()));
                // `windowClosed` is delivered only once the frame is disposed. Disposing on close
                // is what lets the listener below print the elements and exit.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                        public void windowClosed(WindowEvent event) {
                            for (Element e : iframes)
                                System.out.println(toXML(e));
                            System.exit(0);
                        }
                    });
                frame.setSize(1100, 400);
                frame.setVisible(true);
            });
    }

    /** The node as XML, with local names only. */
    public static String toXML(Node node) {
        StringBuilder out = new StringBuilder();
        write(node, out);
        return out.toString();
    }

    /**
     * Text is escaped, and a processing instruction is written as `<?target data?>`. Nodes of any
     * other type write nothing. Attributes are written in the order `getAttributeNames` gives,
     * with escaped values in double quotes.
     */
    private static void write(Node node, StringBuilder out) {
        if (node instanceof TextNode) {
            XMLText.escapeXML(((TextNode) node).getText(), out);
        } else if (node instanceof ProcessingInstruction) {
            ProcessingInstruction pi = (ProcessingInstruction) node;
            out.append("<?").append(pi.target).append(' ').append(pi.data).append("?>");
        } else if (node instanceof Element) {
            Element e = (Element) node;
            out.append('<').append(e.getLocalName());
            for (Name name : e.getAttributeNames()) {
                out.append(' ').append(name.localPart).append("=\"");
                XMLText.escapeXML(e.getAttribute(name), out);
                out.append('"');
            }
            // An element with no children is written self-closed, for example `<em/>`.
            if (e.getFirstChild() == null) {
                out.append("/>");
                return;
            }
            out.append('>');
            for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling())
                write(child, out);
            out.append("</").append(e.getLocalName()).append('>');
        }
    }
}
