/*
 * Tests `MediaPlayerDelegateImpl` on elements loaded from pages in a temp directory.
 * `getMediaInfo` reads an element into a fresh `MediaInfo`, and `setMediaInfo` writes it back as
 * the media dialog does. The tests check which attributes and children are read, how booleans,
 * sizes and sources are written, that elements other than audio and video are left alone, and how
 * often `initDelegate` registers view dependencies. `sources` flattens the read sources to `href
 * type` pairs for comparison.
 */
package com.obdelio.xmleditext.xhtml;

import static com.obdelio.xmleditext.xhtml.TestFiles.first;
import static com.obdelio.xmleditext.xhtml.csstoxsl.Example.toXML;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.media.Location;
import com.obdelio.xmledit.media.MediaInfo;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.view.DocumentView;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MediaPlayerDelegateImplTest {
    @TempDir Path dir;

    private final MediaPlayerDelegateImpl delegate = new MediaPlayerDelegateImpl();

    private Element element(String body, String localName) throws Exception {
        return first(TestFiles.page(dir, "", "", body), localName);
    }

    private MediaInfo read(Element element) {
        MediaInfo info = new MediaInfo();
        delegate.getMediaInfo(element, info);
        return info;
    }

    private static String sources(MediaInfo info) {
        return Arrays.stream(info.sources).map(s -> s.src.href + " " + s.type)
            .collect(Collectors.joining(", "));
    }

    @Test
    void readsAudioAndVideoAndWritesThemBackAsTheMediaDialogDoes() throws Exception {
        // An audio element with two typed source children and fallback text, and a video element
        // with src, poster, a numeric width, a non-numeric height and autoplay.
        Element audio = element("<audio controls='' loop=''>" +
            "<source src='a.ogg' type='audio/ogg'/><source src='a.mp3' type='audio/mpeg'/>" +
            "No audio</audio><video src='v.webm' poster='p.png' width='320' height='abc'" +
            " autoplay=''/>", "audio");
        MediaInfo info = read(audio);

        assertEquals("a.ogg audio/ogg, a.mp3 audio/mpeg", sources(info));
        assertTrue(info.controls && info.loop && !info.autoPlay && !info.muted);
        delegate.setMediaInfo(audio, info);
        // Booleans are written as `name="name"`, in the order loop then controls. The source
        // children and the fallback text are kept as they were.
        assertEquals("<audio loop=\"loop\" controls=\"controls\"><source src=\"a.ogg\"" +
            " type=\"audio/ogg\"/><source src=\"a.mp3\" type=\"audio/mpeg\"/>No audio</audio>",
            toXML(audio));

        Element video = first(audio.getDocument(), "video");
        info = read(video);
        // A src attribute is read as one source with a null type.
        assertEquals("v.webm null", sources(info));
        assertEquals("p.png", info.poster.href);
        assertEquals(320, info.width);
        // The height `abc` reads as 0, and is then left out when the video is written back.
        assertEquals(0, info.height);
        delegate.setMediaInfo(video, info);
        assertEquals("<video src=\"v.webm\" autoplay=\"autoplay\" poster=\"p.png\" width=\"320\"/>",
                     toXML(video));
    }

    @Test
    void srcWinsOverSourceChildrenAndOneUntypedSourceIsWrittenAsSrc() throws Exception {
        Element video = element("<video src='x.webm'><source src='y.mp4' type='video/mp4'/>" +
                                "T</video>", "video");
        // When the video has a src attribute, its source child is not read.
        assertEquals("x.webm null", sources(read(video)));

        Element audio = element("<audio><source src='old.ogg'/>T</audio>", "audio");
        MediaInfo info = new MediaInfo();
        // A single source with no type is written as the src attribute; the old source child is
        // removed, and the text `T` stays.
        info.addSource(new Location("new.ogg"), null);
        delegate.setMediaInfo(audio, info);
        assertEquals("<audio src=\"new.ogg\">T</audio>", toXML(audio));
    }

    @Test
    void posterAndSizeBelongToVideoAndAZeroSizeIsUnset() throws Exception {
        // The audio has a poster and width, and the video has a zero width and a negative height.
        Element audio = element("<audio src='a.ogg' poster='p.png' width='5'/>" +
                                "<video src='v.webm' width='0' height='-3'/>", "audio");
        MediaInfo info = read(audio);
        // On audio, poster and width are not read, and below they are not written even when set.
        assertNull(info.poster);
        assertEquals(0, info.width);

        info.poster = new Location("p.png");
        info.width = 5;
        delegate.setMediaInfo(audio, info);
        assertEquals("<audio src=\"a.ogg\"/>", toXML(audio));

        Element video = first(audio.getDocument(), "video");
        info = read(video);
        // A width of 0 and a height of -3 both read as 0, meaning unset, and neither is written
        // back.
        assertEquals(0, info.width);
        assertEquals(0, info.height);
        delegate.setMediaInfo(video, info);
        assertEquals("<video src=\"v.webm\"/>", toXML(video));
    }

    @Test
    void otherElementsAreLeftAlone() throws Exception {
        // A p element with media-like attributes.
        Element p = element("<p src='x' controls=''/>", "p");
        MediaInfo info = read(p);
        // Nothing is read from it, and writing leaves its attributes untouched.
        assertEquals(0, info.sources.length);

        info.addSource(new Location("y"), null);
        delegate.setMediaInfo(p, info);
        assertEquals("<p src=\"x\" controls=\"\"/>", toXML(p));
    }

    @Test
    void registersTheViewDependenciesOncePerFactory() throws Exception {
        Element video = element("<video/>", "video");
        int[] added = new int[1];
        // Counts the calls to `addDependency` while still registering each one.
        StyledViewFactory factory = new StyledViewFactory(new DocumentView(video.getDocument())) {
                public void addDependency(Namespace ns, String localName,
                                          Namespace attrNs, String attrLocalName) {
                    ++added[0];
                    super.addDependency(ns, localName, attrNs, attrLocalName);
                }
            };

        delegate.initDelegate(video, factory.getDefaultStyle(), null, factory);
        delegate.initDelegate(video, factory.getDefaultStyle(), null, factory);
        // Two inits with the same factory give 9 registrations in all, and poster is among them.
        assertEquals(9, added[0]);
        assertTrue(factory.hasDependency(video.getName(), Name.get("poster")));
    }
}
