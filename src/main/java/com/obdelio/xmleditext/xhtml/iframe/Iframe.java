/*
 * Renders an XHTML iframe element of the edited document inside a Swing component by embedding a
 * JavaFX WebView, sized from the element's width and height attributes and loaded from its srcdoc
 * or src attribute. The constructor posts scene creation to the JavaFX thread, which then posts a
 * first elementChanged back to the Swing thread; each elementChanged recomputes the preferred size
 * on the calling thread and posts updateContent to the JavaFX thread. The last* fields record what
 * was last loaded, so content reloads only when a source or its error changes, or when
 * forceUpdateContent is set after initialization or a load failure. Mouse, context-menu and
 * drag-and-drop handlers select the element or open a dialog that rewrites its attributes through
 * IframeInfo.
 */
package com.obdelio.xmleditext.xhtml.iframe;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.guiutil.DialogUtil;
import com.obdelio.util.FileUtil;
import com.obdelio.util.ObjectUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentEvent;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.edit.MarkManager;
import com.obdelio.xmledit.gadget.ComponentWrapper;
import com.obdelio.xmledit.gadget.WrappedComponent;
import com.obdelio.xmledit.styledview.CustomViewManager;
import com.obdelio.xmledit.view.DocumentView;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public final class Iframe extends JFXPanel
implements WrappedComponent, CustomViewManager.BasicElementEditor {

    public final Element element;
    public final Color placeholderColor;

    /**
     * Null until initScene runs; Platform.runLater executes tasks in posting order, so any
     * updateContent posted after construction runs after this is set.
     */
    private WebView webView;
    private ComponentWrapper componentWrapper;
    /**
     * When true, the next updateContent reloads even if every source and error equals the last
     * one; it is cleared as soon as that reload starts.
     */
    private boolean forceUpdateContent;
    /**
     * Trimmed srcdoc text last loaded, or null when there was none; the lastSrc field holds the
     * src resolved to an absolute URL, and the two error fields hold the messages shown for each.
     */
    private String lastSrcDoc;
    private String lastSrcDocError;
    private String lastSrc;
    private String lastSrcError;

    /**
     * Shared by all instances and computed once, on the first construction, as one pixel scaled by
     * AWTUtil.px.
     */
    private static int BORDER_SIZE;

    private static final int DEFAULT_WIDTH = 300; // px
    private static final int DEFAULT_HEIGHT = 150; // px
    /**
     * Fills in a missing dimension: with only height=100 the width becomes 200, with only
     * width=400 the height becomes 200.
     */
    private static final int DEFAULT_WIDTH_HEIGHT_RATIO = 2;

    // %T = X/HTML escaped message, %C = background color.
    private static final String DEFAULT_CONTENT =
        "<!DOCTYPE html>\n" +
        "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
        "  <head>\n" +
        "    <meta charset=\"UTF-8\" />\n" +
        "    <title>Content</title>\n" +
        "  </head>\n" +
        "  <body style=\"font-family: sans-serif; background-color: %C;\">\n" +
        "    <p style=\"text-align: center; margin-top: 2em;\">%T</p>\n" +
        "  </body>\n" +
        "</html>\n";

    public Iframe(final Element element, Color placeholderColor) {
        this.element = element;
        this.placeholderColor = placeholderColor;

        if (BORDER_SIZE <= 0)
            BORDER_SIZE = AWTUtil.px(1);

        setBorder(
            BorderFactory.createLineBorder(
                AWTUtil.toBorderColor(placeholderColor), BORDER_SIZE));
        setPreferredSize(
            new Dimension(DEFAULT_WIDTH  + 2*BORDER_SIZE,
                          DEFAULT_HEIGHT + 2*BORDER_SIZE));

        // With implicit exit on, the JavaFX runtime shuts down once its last window closes, after
        // which runLater tasks for this and every other iframe would never run.
        if (Platform.isImplicitExit())
            Platform.setImplicitExit(false);

        // The WebView and its Scene are built on the JavaFX application thread, not on the thread
        // running this constructor.
        Platform.runLater(new Runnable() {
                public void run() {
                    initScene();
                }
            });
    }

    private void initScene() {
        webView = createWebView();
        setScene(new Scene(webView));
        
        // Forces the first load even for an element with neither src nor srcdoc, where all new and
        // last values are null, so the placeholder message is shown.
        forceUpdateContent = true;

        // Posted to the Swing thread because updateSize changes the preferred size and refreshes
        // the wrapper.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    elementChanged(null);
                }
            });
    }

    //---------------------------------------------------------------------
    // BasicElementEditor
    //---------------------------------------------------------------------

    public void customViewAdded() {}
    public void customViewRemoved() {}
    public void commitChanges() {}

    /**
     * The events are not inspected; any change re-reads all attributes, so null is a valid
     * argument.
     */
    public void elementChanged(DocumentEvent[] events) {
        updateSize();

        Platform.runLater(new Runnable() {
                public void run() {
                    updateContent();
                }
            });
    }

    /**
     * Example: width="1" with no height gives 1/2 = 0, clamped to 1; neither attribute gives
     * 300x150. The border on both sides is added before converting to a pixel Dimension.
     */
    private void updateSize() {
        Dimension oldSize = getPreferredSize();

        // Attribute values outside 1..Integer.MAX_VALUE are read as the -1 fallback, handled below
        // as absent.
        int width = element.getIntAttribute(Name.get("width"), 1, Integer.MAX_VALUE, -1);
        int height = element.getIntAttribute(Name.get("height"), 1, Integer.MAX_VALUE, -1);

        if (width <= 0) {
            if (height <= 0) {
                width = DEFAULT_WIDTH;
                height = DEFAULT_HEIGHT;
            } else
                width = DEFAULT_WIDTH_HEIGHT_RATIO * height;
        } else {
            if (height <= 0) {
                height = width / DEFAULT_WIDTH_HEIGHT_RATIO;
                if (height <= 0)
                    height = 1;
            }
        }

        Dimension newSize =
            DialogUtil.pxDimension(width + 2*BORDER_SIZE, height + 2*BORDER_SIZE);

        // The wrapper is refreshed only when the size really changes, so an unchanged element
        // causes no relayout.
        if (!newSize.equals(oldSize)) {
            setPreferredSize(newSize);
            if (componentWrapper != null)
                 componentWrapper.refresh();
        }
    }

    /**
     * Runs on the JavaFX thread. A blank srcdoc and a src that is empty or "???" both count as
     * absent; a src that cannot be resolved against the element's base URL becomes an error
     * message instead of a URL.
     */
    private void updateContent() {
        String newSrcDoc = null;
        String newSrcDocError = null;

        newSrcDoc = element.getAttribute(Name.get("srcdoc"));
        if (newSrcDoc != null) {
            newSrcDoc = newSrcDoc.trim();
            if (newSrcDoc.length() == 0)
                newSrcDoc = null;
        }

        String newSrc = null;
        String newSrcError = null;

        newSrc = element.getAnyURIAttribute(Name.get("src"), null);
        if (newSrc != null && (newSrc.length() == 0 || "???".equals(newSrc)))
            newSrc = null;

        if (newSrc != null) {
            try {
                newSrc = URLUtil.createURL(element.getBaseURL(), newSrc).toExternalForm();
            } catch (MalformedURLException e) {
                newSrcError = Msg.msg("unusableIframeSrc", "src", newSrc);
                newSrc = null;
            }
        }

        if (forceUpdateContent ||
            !ObjectUtil.equals(newSrc, lastSrc) ||
            !ObjectUtil.equals(newSrcDoc, lastSrcDoc) ||
            !ObjectUtil.equals(newSrcError, lastSrcError) ||
            !ObjectUtil.equals(newSrcDocError, lastSrcDocError)) {

            // The last* fields are updated before loading so the load-state listener sees the
            // sources now being loaded.
            forceUpdateContent = false;

            lastSrc = newSrc;
            lastSrcError = newSrcError;
            lastSrcDoc = newSrcDoc;
            lastSrcDocError = newSrcDocError;

            WebEngine webEngine = webView.getEngine();

            // Reset session history.
            WebHistory history = webEngine.getHistory();
            // Dropping the maximum to 0 removes every history entry, so back and forward cannot
            // return to content from an earlier attribute value.
            int max = history.getMaxSize();
            history.setMaxSize(0);
            history.setMaxSize(max);

            // A src error suppresses srcdoc as well: with srcdoc set and a malformed src, the
            // error page is shown instead.
            if (newSrcDoc != null && newSrcError == null) {
                // Prefer srcdoc over src.
                webEngine.loadContent(newSrcDoc);
            } else if (newSrc != null && newSrcDocError == null) {
                webEngine.load(newSrc);
            } else {
                webEngine.loadContent(emptyContent(newSrcDocError, newSrcError));
            }
        }
    }

    /**
     * Each error is XML-escaped and wrapped in red bold, two line breaks separate them when both
     * exist, and the "noContent" message appears only when there is no error.
     */
    private String emptyContent(String newSrcDocError, String newSrcError) {
        StringBuilder errors = new StringBuilder();

        if (newSrcDocError != null) {
            errors.append("<strong style=\"color: red;\">");
            XMLText.escapeXML(newSrcDocError, errors);
            errors.append("</strong>");
        }

        if (newSrcError != null) {
            if (errors.length() > 0)
                errors.append("<br />\n<br />\n");

            errors.append("<strong style=\"color: red;\">");
            XMLText.escapeXML(newSrcError, errors);
            errors.append("</strong>");
        }

        if (errors.length() == 0)
            XMLText.escapeXML(Msg.msg("noContent"), errors);

        String content = DEFAULT_CONTENT;
        // %C must be replaced before %T, since an inserted message is escaped text and any %C it
        // holds would otherwise be substituted.
        content = StringUtil.replaceAll(content, "%C", AWTUtil.toHexString(placeholderColor));
        content = StringUtil.replaceAll(content, "%T", errors.toString());

        return content;
    }

    //---------------------------------------------------------------------
    // WrappedComponent
    //---------------------------------------------------------------------

    public void setComponentWrapper(ComponentWrapper wrapper) {
        componentWrapper = wrapper;
    }

    public ComponentWrapper getComponentWrapper() {
        return componentWrapper;
    }

    //---------------------------------------------------------------------

    private WebView createWebView() {
        WebView webView = new WebView();        

        webView.setPrefSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        webView.resize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // Apply the display scaling as a zoom factor.
        int zoomPercentage = AWTUtil.getDisplayScaling();
        if (zoomPercentage > 100)
            webView.setZoom(zoomPercentage / 100.0);

        // A simple click selects the iframe element.
        webView.addEventFilter(MouseEvent.MOUSE_PRESSED,
            e -> filterMousePressed(e));

        // A dedicated context-menu.
        webView.setContextMenuEnabled(false);
        webView.setOnContextMenuRequested(e -> handleContextMenu(e));

        // Interaction with iframe element as a whole.
        webView.setOnMouseClicked(e -> handleMouseClicked(e));

        // Dropping a URL or file name to insert into 'src' attribute.
        webView.setOnDragOver(e -> handleDragOver(e));
        webView.setOnDragDropped(e -> handleDragDropped(e));

        WebEngine webEngine = webView.getEngine();
        // The listener reacts to every state change of the load worker, including loads of error
        // and placeholder pages.
        final Worker<Void> worker = webEngine.getLoadWorker();
        worker.stateProperty()
            .addListener(
                (observable, oldState, newState) ->
                    loadStateChanged(webEngine, worker, oldState, newState));
        return webView;
    }

    private void loadStateChanged(WebEngine webEngine,
                                  Worker<Void> worker,
                                  Worker.State oldState,
                                  Worker.State newState) {
        // Only a failed or cancelled load of a real source is reported; placeholder pages run with
        // both last sources null and are ignored.
        if ((newState == Worker.State.FAILED ||
             newState == Worker.State.CANCELLED) &&
            (lastSrcDoc != null || lastSrc != null)) {

            String reason = newState.toString();
            Throwable exception = worker.getException();
            if (exception != null)
                reason += ": " + ThrowableUtil.reason(exception);

            // The message names "srcdoc" when srcdoc was loaded, otherwise the absolute src URL.
            String content = (lastSrcDoc != null ? "srcdoc" : lastSrc);

            final String errorContent =
                emptyContent(Msg.msg("failedToLoadContent", content, reason), null);

            // Clearing the last sources makes a failure of the error page itself skip this branch,
            // and the forced flag makes the next elementChanged retry even with unchanged
            // attributes.
            forceUpdateContent = true;
            lastSrcDocError = lastSrcDoc = null;
            lastSrcError = lastSrc = null;

            // The error page is loaded in a later JavaFX task rather than inside the state-change
            // notification.
            Platform.runLater(new Runnable() {
                    public void run() {
                        webEngine.loadContent(errorContent);
                    }
                });
        }
    }

    private void filterMousePressed(MouseEvent e) {
        // Only a plain primary press whose click count is 1 selects; modified presses and the
        // second press of a double-click are left alone.
        if (e.isPrimaryButtonDown() &&
            !e.isAltDown() && !e.isControlDown() && !e.isMetaDown() &&
            e.getClickCount() == 1) {

            selectElement();
        }
    }

    /**
     * Switches to the Swing thread, and does nothing until a wrapper has been set.
     */
    private void selectElement() {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (componentWrapper == null)
                        return;

                    DocumentView view =
                        (DocumentView) componentWrapper.getRoot();
                    view.selectNode(element);
                }
            });
    }

    private void handleContextMenu(ContextMenuEvent e) {
        e.consume(); // don't want inherited behavior at all.

        selectElement();

        MenuItem backItem = new MenuItem(Msg.msg("backAction"));
        backItem.setOnAction(action -> backAction());

        MenuItem forwardItem = new MenuItem(Msg.msg("forwardAction"));
        forwardItem.setOnAction(action -> forwardAction());

        MenuItem reloadItem = new MenuItem(Msg.msg("reloadAction"));
        reloadItem.setOnAction(action -> reloadAction());

        // With no source loaded the view shows a placeholder or error page, so navigation and
        // reload are all disabled.
        if (lastSrc == null && lastSrcDoc == null) {
            backItem.setDisable(true);
            forwardItem.setDisable(true);
            reloadItem.setDisable(true);
        } else {
            WebHistory history = webView.getEngine().getHistory();
            int currentIndex = history.getCurrentIndex();

            if (currentIndex <= 0)
                backItem.setDisable(true);

            // Example: with 3 entries and current index 2, 2 + 1 >= 3 disables Forward; index 0
            // disables Back.
            if (currentIndex + 1 >= history.getEntries().size())
                forwardItem.setDisable(true);
        }

        MenuItem editItem = new MenuItem(Msg.msg("editAction"));
        editItem.setOnAction(action -> editIframeInfo(null));

        ContextMenu menu = new ContextMenu(
            backItem, forwardItem, reloadItem,
            new SeparatorMenuItem(),
            editItem);
        menu.show(webView, e.getScreenX(), e.getScreenY());
    }

    /**
     * Repeats the menu's bounds check, since the history can change between showing the menu and
     * choosing the item.
     */
    private void backAction() {
        WebHistory history = webView.getEngine().getHistory();
        if (history.getCurrentIndex() > 0) {
            history.go(-1);
        }
    }

    private void forwardAction() {
        WebHistory history = webView.getEngine().getHistory();
        if (history.getCurrentIndex() + 1 < history.getEntries().size()) {
            history.go(1);
        }
    }

    private void reloadAction() {
        WebEngine webEngine = webView.getEngine();
        webEngine.reload();
    }

    /**
     * A plain primary double-click opens the attribute editor and is consumed so the page does not
     * handle it.
     */
    private void handleMouseClicked(MouseEvent e) {
        if (e.getButton() == MouseButton.PRIMARY &&
            !e.isAltDown() && !e.isControlDown() && !e.isMetaDown() &&
            e.getClickCount() == 2) {

            e.consume();
            editIframeInfo(null);
        }
    }

    /**
     * Runs the dialog on the Swing thread; a null URL means a plain edit with no dropped value.
     */
    private void editIframeInfo(final URL droppedURL) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doEditIframeInfo(droppedURL);
                }
            });
    }

    /**
     * Nothing happens without a wrapper. The editor gets the parent of the element's base URL, and
     * the document is modified only when the edited info differs from the current one.
     */
    private void doEditIframeInfo(URL droppedURL) {
        if (componentWrapper == null)
            return;

        DocumentView view = (DocumentView) componentWrapper.getRoot();
        String title = Msg.msg("editAction2", "iframe");

        URL baseURL = element.getBaseURL();
        if (baseURL != null)
            baseURL = URLUtil.getParent(baseURL);
        IframeInfoEditor editor = new IframeInfoEditor(
            view.getPanel(), title, baseURL);

        IframeInfo oldInfo = IframeInfo.createFromElement(element);
        IframeInfo newInfo = editor.editInfo(oldInfo, droppedURL);

        if (newInfo != null && !newInfo.equals(oldInfo)) {
            MarkManager markManager = view.getMarkManager();

            // Mark changes are grouped between beginMark and endMark, and the attribute changes
            // between beginEdit and endEdit.
            markManager.beginMark();

            Document doc = view.getDocument();
            boolean changed;

            doc.beginEdit();
            changed = newInfo.applyToElement(element);
            doc.endEdit();

            // An undo description is given only when applyToElement actually changed an attribute.
            if (changed)
                view.describeUndo(title);

            // After the edit only the "SELECTED" mark remains, placed on this element.
            markManager.remove("SELECTED2"); // just in case
            markManager.remove("MARK");
            markManager.set("SELECTED", element);

            // Make sure the dot is inside the element.
            view.ensureDotIsInside(element);

            markManager.endMark();
        }
    }

    /**
     * Any transfer mode is accepted when the dragboard holds files, a URL or a string; whether the
     * data is usable is checked only on drop.
     */
    private void handleDragOver(DragEvent e) {
        Dragboard dragboard = e.getDragboard();
        if (dragboard.hasFiles() || dragboard.hasUrl() || dragboard.hasString())
            e.acceptTransferModes(TransferMode.ANY);

        e.consume();
    }

    /**
     * Sources are tried in order URL, first file, then trimmed string; a malformed URL falls
     * through to the next source, and the drop counts as completed only when a URL was found.
     */
    private void handleDragDropped(DragEvent e) {
        URL droppedURL = null;

        Dragboard dragboard = e.getDragboard();

        if (dragboard.hasUrl()) {
            String str = getUrl(dragboard);
            if (str != null) {
                try {
                    droppedURL = URLUtil.createURL(str);
                } catch (MalformedURLException ex) {}
            }
        }

        if (droppedURL == null && dragboard.hasFiles()) {
            List<File> files = getFiles(dragboard);

            if (files != null && files.size() > 0) {
                File file = files.get(0);
                droppedURL = FileUtil.fileToURL(file);
            }
        }

        if (droppedURL == null && dragboard.hasString()) {
            String str = getString(dragboard);

            if (str != null) {
                str = str.trim();
                if (str.length() > 0) {
                    try {
                        droppedURL = URLUtil.createURL(str);
                    } catch (MalformedURLException ex) {}
                }
            }
        }

        e.setDropCompleted(droppedURL != null);
        e.consume();

        if (droppedURL != null)
            editIframeInfo(droppedURL);
    }

    /**
     * Any exception while reading the dragboard yields null, which the drop handler treats as no
     * data; the same holds for getFiles and getString.
     */
    private static String getUrl(Dragboard dragboard) {
        try {
            return dragboard.getUrl();
        } catch (Exception ex) {
            return null;
        }
    }

    private static List<File> getFiles(Dragboard dragboard) {
        try {
            return dragboard.getFiles();
        } catch (Exception ex) {
            return null;
        }
    }

    private static String getString(Dragboard dragboard) {
        try {
            return dragboard.getString();
        } catch (Exception ex) {
            return null;
        }
    }
}
