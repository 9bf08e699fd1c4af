// Stand-in for the host editor's class CustomViewManager: tells the editors of elements shown in
// custom views about document edits that touched their element.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentEvent;
import com.obdelio.xml.doc.Element;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomViewManager {
    public interface BasicElementEditor {
        void customViewAdded();
        void customViewRemoved();
        void commitChanges();
        void elementChanged(DocumentEvent[] events);
    }

    private final Map<BasicElementEditor, Element> editors = new LinkedHashMap<>();

    public CustomViewManager(Document document) {
        document.addDocumentListener(this::documentEdited);
    }

    public void add(BasicElementEditor editor, Element element) {
        editors.put(editor, element);
        editor.customViewAdded();
    }

    private void documentEdited(DocumentEvent[] events) {
        editors.forEach((editor, element) -> {
                for (DocumentEvent event : events) {
                    if (event.node == element) {
                        editor.elementChanged(events);
                        break;
                    }
                }
            });
    }
}
