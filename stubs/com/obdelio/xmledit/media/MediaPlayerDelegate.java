// Stand-in for the host editor's interface MediaPlayerDelegate: what the media player gadget and
// the media dialog ask of a document type's media elements.
package com.obdelio.xmledit.media;

import com.obdelio.xml.doc.Element;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleValue;

public interface MediaPlayerDelegate {
    void initDelegate(Element mediaElement, Style rootStyle, StyleValue[] styleValues,
                      StyledViewFactory viewFactory);

    void getMediaInfo(Element mediaElement, MediaInfo info);

    void setMediaInfo(Element mediaElement, MediaInfo info);
}
