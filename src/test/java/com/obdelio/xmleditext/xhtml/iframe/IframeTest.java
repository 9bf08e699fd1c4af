/*
 * Tests the iframe component on screen. `show` loads a page and builds an `Iframe` for each iframe
 * element through `IframeFactory`, inside a Swing frame, as the styled view does. The page shown
 * in each iframe lives in a JavaFX `WebView`, so helpers poll a condition, run code on the JavaFX
 * thread, read the page text by script, measure preferred sizes on the Swing thread, and find
 * components and windows. The tests check which content is shown and at what size, editing through
 * a double click, input checks in `IframeInfoEditor`, and how `IframeInfo` reads and applies
 * element attributes.
 */
package com.obdelio.xmleditext.xhtml.iframe;

import static com.obdelio.xmleditext.xhtml.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.gadget.ComponentWrapper;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditext.xhtml.TestFiles;
import com.obdelio.xmleditext.xhtml.csstoxsl.Example;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs under a display (Xvfb in CI); nothing here waits on a modal dialog. */
class IframeTest {
    @TempDir Path dir;

    private final List<Iframe> iframes = new ArrayList<>();

    @AfterEach
    void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                                     .forEach(Window::dispose));
    }

    /** Shows the page's iframes in a window, made as the editor's styled view makes them. */
    private Document show(String body) throws Exception {
        // The components are created on the Swing thread, and the iframes are kept in document
        // order for the index-based helpers.
        Document doc = TestFiles.page(dir, "", "", body);
        SwingUtilities.invokeAndWait(() -> {
                DocumentView view = new DocumentView(doc);
                StyledViewFactory factory = new StyledViewFactory(view);
                for (Element e : Example.elements(doc, "iframe")) {
                    Iframe iframe = (Iframe) new IframeFactory().createComponent(
                        e, factory.getDefaultStyle(), null, factory, null);
                    iframes.add(iframe);
                    view.getPanel().add(new ComponentWrapper(view, iframe));
                }
                JFrame frame = new JFrame();
                frame.add(view.getPanel());
                frame.pack();
                frame.setVisible(true);
            });
        return doc;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 100 ms apart (about 30 seconds), then asserts once more, so a
        // condition that never holds fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); ++i)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T onFX(Callable<T> call) {
        // Runs `call` on the JavaFX thread and waits at most 10 seconds. An exception from the
        // call, or the timeout, is rethrown by `join`.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
                try {
                    result.complete(call.call());
                } catch (Exception e) {
                    result.completeExceptionally(e);
                }
            });
        return result.orTimeout(10, TimeUnit.SECONDS).join();
    }

    private static WebView webView(Iframe iframe) {
        // The `WebView` is the root of the iframe's scene, and is null until a scene is set.
        return (iframe.getScene() == null ? null : (WebView) iframe.getScene().getRoot());
    }

    private void awaitPage(int index, String text) throws InterruptedException {
        Iframe iframe = iframes.get(index);
        // Reads the page body's text through JavaScript, or an empty string when there is no body
        // yet.
        await(() -> webView(iframe) != null && String.valueOf(onFX(
            () -> webView(iframe).getEngine().executeScript(
                "document.body ? document.body.textContent : ''"))).contains(text));
    }

    private Dimension size(int index) throws Exception {
        Dimension[] size = new Dimension[1];
        SwingUtilities.invokeAndWait(() -> size[0] = iframes.get(index).getPreferredSize());
        return size[0];
    }

    /**
     * Finds components of `type` at any depth, parents before children.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    private static Window showing(Class<? extends Window> type) {
        return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
            .findFirst().orElse(null);
    }

    /** Types the source and width into the editor's fields and presses OK. */
    private static void fillAndOk(IframeInfoEditor editor, String src, String width)
        throws Exception {
        SwingUtilities.invokeAndWait(() -> {
                List<JTextField> fields = find(editor, JTextField.class);
                fields.get(0).setText(src);
                fields.get(1).setText(width);
                // Presses the button labeled OK; `get` throws if there is none.
                find(editor, JButton.class).stream().filter(b -> "OK".equals(b.getText()))
                    .findFirst().get().doClick();
            });
    }

    @Test
    void showsSrcdocElseSrcElseAPlaceholderAtTheElementsSize() throws Exception {
        write(dir, "page.html", "<html><body>Page</body></html>");
        show("<iframe srcdoc='&lt;p&gt;Inline&lt;/p&gt;' src='page.html' width='200'" +
             " height='80'/><iframe src='page.html' width='400'/><iframe height='100'/>" +
             "<iframe src='missing.html'/>");

        awaitPage(0, "Inline");
        awaitPage(1, "Page");
        awaitPage(2, "No content.");
        awaitPage(3, "Failed to load");
        assertEquals(new Dimension(202, 82), size(0));
        assertEquals(new Dimension(402, 202), size(1));
        assertEquals(new Dimension(202, 102), size(2));
        assertEquals(new Dimension(302, 152), size(3));
    }

    @Test
    void aDoubleClickEditsTheIframeAndTheViewFollows() throws Exception {
        write(dir, "page.html", "<html><body>Page</body></html>");
        write(dir, "other.html", "<html><body>Other</body></html>");
        Document doc = show("<iframe src='page.html' width='400'/>");
        awaitPage(0, "Page");

        onFX(() -> {
                // A primary-button MouseEvent with a click count of 2, fired on the `WebView` from
                // the JavaFX thread.
                webView(iframes.get(0)).fireEvent(new MouseEvent(
                    MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 2, false, false,
                    false, false, false, false, false, false, false, true, null));
                return null;
            });
        await(() -> showing(IframeInfoEditor.class) != null);
        fillAndOk((IframeInfoEditor) showing(IframeInfoEditor.class), "other.html", "300");

        awaitPage(0, "Other");
        // Width 300 with no height gives 300 by 150, plus 2 in each dimension.
        assertEquals(new Dimension(302, 152), size(0));
        Element iframe = Example.elements(doc, "iframe").get(0);
        assertEquals("<iframe src=\"other.html\" width=\"300\"/>", Example.toXML(iframe));
    }

    @Test
    void theEditorKeepsItsDialogOpenOnABadWidthAndGivesTheNewInfoOnGoodFields()
        throws Exception {
        // -1 marks the unset height, as the last test shows for a zero width.
        IframeInfo info = new IframeInfo("a.html", 100, -1, new String[0], null, Boolean.TRUE);
        URL base = dir.toUri().toURL();
        CompletableFuture<IframeInfo> result = new CompletableFuture<>();
        // `editInfo` runs from `invokeLater`, and its return value completes `result`, so the test
        // thread stays free to fill in the dialog.
        SwingUtilities.invokeLater(() -> result.complete(
            new IframeInfoEditor(null, "Edit iframe", base).editInfo(info, null)));
        await(() -> showing(IframeInfoEditor.class) != null);
        IframeInfoEditor editor = (IframeInfoEditor) showing(IframeInfoEditor.class);

        // The width `abc` is rejected with a message in some showing window, and the editor stays
        // open.
        fillAndOk(editor, "a.html", "abc");
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(
            w -> w.isShowing() && find(w, JLabel.class).stream()
            .anyMatch(l -> "\"abc\" is not a strictly positive integer.".equals(l.getText()))));
        assertTrue(editor.isShowing());

        // The width ` 120 ` is accepted after trimming, and the returned info carries the new src
        // and width.
        fillAndOk(editor, "b.html", " 120 ");
        IframeInfo edited = result.get(10, TimeUnit.SECONDS);
        assertEquals(new IframeInfo("b.html", 120, -1, new String[0], null, Boolean.TRUE),
                     edited);
    }

    @Test
    void iframeInfoIsReadFromAndAppliedToTheElementWithOnlyRealChanges() throws Exception {
        // Width 0 is read as unset (-1). Sandbox tokens are split on whitespace and lowercased,
        // and an empty `allowfullscreen` reads as true.
        Element e = TestFiles.first(TestFiles.page(dir, "", "", "<iframe src='a.html'" +
            " width='0' height='50' sandbox=' Allow-Forms  allow-scripts' allowfullscreen=''/>"),
            "iframe");
        IframeInfo info = IframeInfo.createFromElement(e);

        assertEquals(new IframeInfo("a.html", -1, 50, new String[] { "allow-forms",
                                    "allow-scripts" }, Boolean.TRUE, null), info);
        // Applying an empty sandbox list changes the element, writing `sandbox=""`, so the call
        // returns true.
        assertTrue(new IframeInfo("a.html", -1, 50, new String[0], Boolean.TRUE, null)
                   .applyToElement(e));
        assertEquals("", e.getAttribute(Name.get("sandbox")));
        IframeInfo emptySandbox = IframeInfo.createFromElement(e);
        // An empty sandbox reads back as an empty list, not as null, so that info differs from one
        // with a null sandbox. Applying the info just read changes nothing and returns false.
        assertNotEquals(new IframeInfo("a.html", -1, 50, null, Boolean.TRUE, null),
                        emptySandbox);
        assertFalse(emptySandbox.applyToElement(e));
        // The unset width is absent, and `allowfullscreen` is written with its own name as the
        // value.
        assertEquals("<iframe src=\"a.html\" height=\"50\" sandbox=\"\"" +
                     " allowfullscreen=\"allowfullscreen\"/>", Example.toXML(e));
    }
}
