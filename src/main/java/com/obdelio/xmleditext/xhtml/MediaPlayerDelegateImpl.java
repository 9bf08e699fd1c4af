/*
 * Maps XHTML audio and video elements to a MediaInfo and back, ignoring any other element.
 * initDelegate registers view-factory dependencies on the element's children and its media
 * attributes. getMediaInfo reads either the element's own src or its source children, along with
 * presence-only flags and, for video, poster and size. setMediaInfo first strips those attributes
 * and all source children, then rebuilds them from the MediaInfo.
 */
package com.obdelio.xmleditext.xhtml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.media.Location;
import com.obdelio.xmledit.media.MediaInfo;
import com.obdelio.xmledit.media.MediaPlayerDelegate;
import com.obdelio.xmledit.media.MediaUtil;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleValue;

public final class MediaPlayerDelegateImpl implements MediaPlayerDelegate {
    private static final Name AUDIO_ELEM =
	Name.get(Namespace.XHTML, "audio");

    private static final Name VIDEO_ELEM =
	Name.get(Namespace.XHTML, "video");

    private static final Name SOURCE_ELEM =
	Name.get(Namespace.XHTML, "source");

    private static final Name SRC_ATTR =
	Name.get(Namespace.NONE, "src");

    private static final Name TYPE_ATTR =
	Name.get(Namespace.NONE, "type");

    private static final Name AUTOPLAY_ATTR =
	Name.get(Namespace.NONE, "autoplay");

    private static final Name LOOP_ATTR =
	Name.get(Namespace.NONE, "loop");

    private static final Name MUTED_ATTR =
	Name.get(Namespace.NONE, "muted");

    private static final Name CONTROLS_ATTR =
	Name.get(Namespace.NONE, "controls");

    private static final Name POSTER_ATTR =
	Name.get(Namespace.NONE, "poster");

    private static final Name WIDTH_ATTR =
	Name.get(Namespace.NONE, "width");

    private static final Name HEIGHT_ATTR =
	Name.get(Namespace.NONE, "height");

    // Helpers
    // -------

    public void initDelegate(Element mediaElement, Style rootStyle,
	StyleValue[] styleValues, StyledViewFactory viewFactory)
    {
	Name[] attrNames;

	Name elemName = mediaElement.getName();
	if (elemName == AUDIO_ELEM)
	    attrNames = AUDIO_ATTR_NAMES;
	else if (elemName == VIDEO_ELEM)
	    attrNames = VIDEO_ATTR_NAMES;
	else
	    return;

	// Testing only the first attribute, src, makes the registration happen once per element name
	// per factory.
	if (!viewFactory.hasDependency(elemName, attrNames[0])) {
	    Namespace ns = mediaElement.getNamespace();
	    String ln = mediaElement.getLocalName();
	    viewFactory.addDependencyOnChildren(ns, ln);

	    for (Name n : attrNames)
		viewFactory.addDependency(ns, ln, n.namespace, n.localPart);
	}
    }
    
    /**
     * The result is TRUE for audio, FALSE for video and null for anything else; callers return
     * early on null.
     */
    private static Boolean isAudio(Element mediaElement)
    {
	Boolean audio = null;

	Name name = mediaElement.getName();
	if (name == AUDIO_ELEM)
	    audio = Boolean.TRUE;
	else if (name == VIDEO_ELEM)
	    audio = Boolean.FALSE;

	return audio;
    }
        
    // getMediaInfo
    // ------------

    private static final Name[] AUDIO_ATTR_NAMES = {
	SRC_ATTR, TYPE_ATTR, AUTOPLAY_ATTR, LOOP_ATTR, MUTED_ATTR, CONTROLS_ATTR
    };

    private static final Name[] VIDEO_ATTR_NAMES = {
	SRC_ATTR, TYPE_ATTR, AUTOPLAY_ATTR, LOOP_ATTR, MUTED_ATTR, CONTROLS_ATTR,
	POSTER_ATTR, WIDTH_ATTR, HEIGHT_ATTR
    };

    public void getMediaInfo(Element mediaElement, MediaInfo info)
    {
	Boolean audio = isAudio(mediaElement);
	if (audio == null) return;

	Location src = MediaUtil.getLocationAttribute(mediaElement, SRC_ATTR);
	// A src on the element itself wins, and source children are consulted only without it. A
	// source lacking a usable src is skipped, and its type may be null.
	if (src != null) {
	    info.addSource(src, null);
	} else {
	    for (Node child = mediaElement.getFirstChild(); child != null;) {
		Node next = child.getNextSibling();

		if (child.getType() == Node.Type.ELEMENT) {
		    Element sourceElement = (Element) child;
		    if (sourceElement.getName() == SOURCE_ELEM) {
			src = MediaUtil.getLocationAttribute(
			    sourceElement, SRC_ATTR);
			if (src != null) {
			    String type = MediaUtil.getNonEmptyTokenAttribute(
				sourceElement, TYPE_ATTR);
			    info.addSource(src, type);
			}
		    }
		}

		child = next;
	    }
	}

	// These flags depend on presence alone; any attribute value counts as set.
	info.autoPlay = mediaElement.hasAttribute(AUTOPLAY_ATTR);
	info.loop = mediaElement.hasAttribute(LOOP_ATTR);
	info.muted = mediaElement.hasAttribute(MUTED_ATTR);
	info.controls = mediaElement.hasAttribute(CONTROLS_ATTR);

	if (audio == Boolean.FALSE) {
	    info.poster = MediaUtil.getLocationAttribute(
		mediaElement, POSTER_ATTR);
	    // setMediaInfo writes sizes only when positive, so 0 here means no attribute on the way
	    // back.
	    info.width = mediaElement.getIntAttribute(
		WIDTH_ATTR, 1, Integer.MAX_VALUE, 0);
	    info.height = mediaElement.getIntAttribute(
		HEIGHT_ATTR, 1, Integer.MAX_VALUE, 0);
	}
    }

    // setMediaInfo
    // ------------

    public void setMediaInfo(Element mediaElement, MediaInfo info)
    {
	Boolean audio = isAudio(mediaElement);
	if (audio == null) return;

	// Remove attributes.

	Name[] attrNames = new Name[] {
	    SRC_ATTR, POSTER_ATTR,
	    AUTOPLAY_ATTR, LOOP_ATTR, MUTED_ATTR, CONTROLS_ATTR,
	    WIDTH_ATTR, HEIGHT_ATTR
	};

	// Clearing first means a flag or size absent from info ends up absent from the element.
	for (Name n : attrNames)
	    mediaElement.removeAttribute(n);

	// Remove existing SOURCE children.

	for (Node child = mediaElement.getFirstChild(); child != null;) {
	    // The successor is saved before the removal detaches the child.
	    Node next = child.getNextSibling();

	    if (child.getType() == Node.Type.ELEMENT) {
		Element sourceElement = (Element) child;
		if (sourceElement.getName() == SOURCE_ELEM)
		    mediaElement.removeChild(sourceElement);
	    }

	    child = next;
	}

	// Create new SOURCE children.
	// If only one source without type, use AUDIO/VIDEO's SRC attribute.

	if (info.sources.length == 1 && info.sources[0].type == null) {
	    mediaElement.putAttribute(SRC_ATTR, info.sources[0].src.href);
	} else {
	    // Each source is inserted before the same original first child, so sources A then B end up
	    // A, B, then the existing children.
	    Node firstChild = mediaElement.getFirstChild();

	    for (MediaInfo.Source source : info.sources) {
		Element sourceElement = new Element(SOURCE_ELEM);
		sourceElement.putAttribute(SRC_ATTR, source.src.href);

		if (source.type != null)
		    sourceElement.putAttribute(TYPE_ATTR, source.type);

		mediaElement.insertChild(firstChild, sourceElement);
	    }
	}

	// Set attributes.

	if (info.autoPlay)
	    mediaElement.putAttribute(AUTOPLAY_ATTR, "autoplay");
	if (info.loop)
	    mediaElement.putAttribute(LOOP_ATTR, "loop");
	if (info.muted)
	    mediaElement.putAttribute(MUTED_ATTR, "muted");
	if (info.controls)
	    mediaElement.putAttribute(CONTROLS_ATTR, "controls");
	
	if (audio == Boolean.FALSE) {
	    if (info.poster != null)
		mediaElement.putAttribute(POSTER_ATTR, info.poster.href);
	    
	    // A width or height of 0 or less is omitted.
	    if (info.width > 0) {
		mediaElement.putAttribute(WIDTH_ATTR, 
		    Integer.toString(info.width));
	    }

	    if (info.height > 0) {
		mediaElement.putAttribute(HEIGHT_ATTR, 
		    Integer.toString(info.height));
	    }
	}
    }
}
