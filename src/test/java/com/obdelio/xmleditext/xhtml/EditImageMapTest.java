/*
 * Tests `EditImageMap.edit` with a `UnaryOperator` standing in for the host's image map window.
 * The operator receives the `ImageMap` read from a map element, and the map it returns is written
 * back into that element. `map` writes a 200 by 100 PNG into the temp directory and a page whose
 * img uses it through `usemap='#m'` at width 100, then returns the page's first map. Each test
 * checks the map the window is shown, the XML left in the document afterward, or the errors
 * thrown.
 */
package com.obdelio.xmleditext.xhtml;

import static com.obdelio.xmleditext.xhtml.TestFiles.XHTML1_DOCTYPE;
import static com.obdelio.xmleditext.xhtml.TestFiles.first;
import static com.obdelio.xmleditext.xhtml.csstoxsl.Example.toXML;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xmleditapp.cmd.imagemap.ImageMap;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditImageMapTest {
    @TempDir Path dir;

    private Element map(String doctype, String body) throws Exception {
        // The img is given width 100, so the shown image is scaled to 100 by 50, keeping the 2:1
        // ratio of the 200 by 100 file, as the first test asserts.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png",
                      dir.resolve("map.png").toFile());
        Document doc = TestFiles.page(dir, doctype, "",
                                      "<img src='map.png' usemap='#m' width='100'/>" + body);
        return first(doc, "map");
    }

    /** Runs the host's command with an image map window that makes this change. */
    private static boolean edit(Element map, UnaryOperator<ImageMap> window) {
        return new EditImageMap().edit(map, window);
    }

    @Test
    void writesBackAnXHTML1MapUnchanged() throws Exception {
        Element map = map(XHTML1_DOCTYPE, "<map name='m'>" +
            "<area shape='rect' coords='0,0,40,30' href='a.html' alt='A'/>" +
            "<div><area shape='circle' coords='60,25,10' href='b.html' target='_blank'/></div>" +
            "<area shape='poly' coords='10,40, 30,45, 20,50'/></map>");
        // A one-slot array lets the lambda hand out the map it was shown.
        ImageMap[] shown = new ImageMap[1];

        assertTrue(edit(map, m -> shown[0] = m));
        assertEquals(100, shown[0].image.getWidth(null));
        assertEquals(50, shown[0].image.getHeight(null));
        // On write-back, each area's attributes are reordered with shape and coords last, and the
        // spaces in the polygon's coords are removed. Under this XHTML 1.0 DOCTYPE, the linked
        // area with text gets a title copied from its alt, and the other two areas get the
        // placeholder `alt="???"`. The nested area stays inside its div.
        assertEquals("<map name=\"m\">" +
            "<area href=\"a.html\" alt=\"A\" title=\"A\" shape=\"rect\" coords=\"0,0,40,30\"/>" +
            "<div><area target=\"_blank\" href=\"b.html\" alt=\"???\" shape=\"circle\"" +
            " coords=\"60,25,10\"/></div>" +
            "<area alt=\"???\" shape=\"poly\" coords=\"10,40,30,45,20,50\"/></map>", toXML(map));
    }

    @Test
    void reusesAreasInDocumentOrderRemovesSurplusOnesAndAppendsTheRest() throws Exception {
        // No DOCTYPE, three areas, the second nested in a p.
        Element map = map("", "<map id='m'><area coords='0,0,1,1' href='1'/>" +
            "<p><area coords='0,0,2,2' href='2'/></p><area coords='0,0,3,3' href='3'/></map>");

        // Returns areas 3 and 1 only. The existing area elements are reused in document order: the
        // first takes area 3, the nested one in p takes area 1, and the third, now surplus, is
        // removed. Each area without a shape gets `shape="rect"`.
        edit(map, m -> new ImageMap(m.image, new ImageMap.Area[] { m.areas[2], m.areas[0] },
                                    m.marks));
        assertEquals("<map id=\"m\"><area href=\"3\" shape=\"rect\" coords=\"0,0,3,3\"/>" +
            "<p><area href=\"1\" shape=\"rect\" coords=\"0,0,1,1\"/></p></map>", toXML(map));

        // Adds a new area with link `d.html` and text `D`. Since the map has only two area
        // elements, this one is appended at the end of the map, with default shape, no coords, and
        // alt and title both `D`.
        edit(map, m -> new ImageMap(m.image, new ImageMap.Area[] {
                    m.areas[0], m.areas[1], new ImageMap.Area("d.html", "D") }, m.marks));
        assertEquals("<map id=\"m\"><area href=\"3\" shape=\"rect\" coords=\"0,0,3,3\"/>" +
            "<p><area href=\"1\" shape=\"rect\" coords=\"0,0,1,1\"/></p>" +
            "<area href=\"d.html\" alt=\"D\" title=\"D\" shape=\"default\"/></map>", toXML(map));
    }

    @Test
    void onlyXHTML4GivesUnlinkedAreasAPlaceholderAltWhichReadsBackAsNoText() throws Exception {
        // Both halves use this body; only the DOCTYPE differs.
        String body = "<map name='m'><area shape='default' href='x' alt='???'/>" +
            "<area coords='0,0,5,5' title='Five'/></map>";
        Element map = map(XHTML1_DOCTYPE, body);
        ImageMap[] shown = new ImageMap[1];

        edit(map, m -> shown[0] = m);
        // An alt of `???` reads back as no link text, and a title alone on an unlinked area gives
        // none either. When written under the XHTML 1.0 DOCTYPE, the unlinked area loses its title
        // and gets the placeholder alt.
        assertNull(shown[0].areas[0].linkText);
        assertNull(shown[0].areas[1].linkText);
        assertEquals("<map name=\"m\"><area href=\"x\" alt=\"???\" shape=\"default\"/>" +
            "<area alt=\"???\" shape=\"rect\" coords=\"0,0,5,5\"/></map>", toXML(map));

        // With `<!DOCTYPE html>`, no placeholder is written, and the existing `alt='???'` is
        // dropped.
        map = map("<!DOCTYPE html>", body);
        edit(map, m -> m);
        assertEquals("<map name=\"m\"><area href=\"x\" shape=\"default\"/>" +
            "<area shape=\"rect\" coords=\"0,0,5,5\"/></map>", toXML(map));
    }

    @Test
    void dropsAreasWithAnUnknownShapeOrBadCoordsAndFindsNestedOnes() throws Exception {
        // Five areas are dropped: the unknown shape `star`, a rect with three numbers, a circ with
        // a negative radius, a polygon of only two points, and a circle with non-numeric coords.
        // `rectangle`, `circ` and `polygon` are read as the three known shapes, and an area with
        // no shape is read as a rectangle. The nested rectangle comes first because areas are read
        // in document order, which gives the list asserted below.
        Element map = map("", "<map name='m'><area shape='star' coords='1,2,3'/>" +
            "<area shape='rect' coords='1,2,3'/><area shape='circ' coords='5,5,-1'/>" +
            "<area shape='polygon' coords='1,1,2,2'/><area shape='circle' coords='a,b,c'/>" +
            "<div><span><area shape='rectangle' coords='1,1,4,4'/></span></div>" +
            "<area coords='2,2,3,3'/><area shape='circ' coords='5,5,2'/>" +
            "<area shape='polygon' coords='0,0,4,0,2,3'/></map>");
        List<ImageMap.Shape> shapes = new ArrayList<>();

        edit(map, m -> {
                shapes.addAll(Arrays.stream(m.areas).map(a -> a.shape)
                              .collect(Collectors.toList()));
                return m;
            });
        assertEquals(List.of(ImageMap.Shape.RECTANGLE, ImageMap.Shape.RECTANGLE,
                             ImageMap.Shape.CIRCLE, ImageMap.Shape.POLYGON), shapes);
    }

    @Test
    void aMapWithoutANameOrWithoutItsImageIsAnError() throws Exception {
        // A map with neither name nor id fails before any window is shown.
        Element map = map("", "<map><area coords='0,0,1,1'/></map>");
        assertEquals("The map element has neither a name nor an id attribute.",
                     assertThrows(RuntimeException.class, () -> edit(map, m -> m)).getMessage());

        // The name is `other`, but the page's img has `usemap='#m'`.
        Element other = map("", "<map name='other'/>");
        assertEquals("No img element with a src attribute has usemap=\"#other\".",
                     assertThrows(RuntimeException.class, () -> edit(other, m -> m)).getMessage());

        // The img has a matching usemap but no src, which also fails; the message is not checked.
        Element noSrc = first(TestFiles.page(dir, "", "", "<img usemap='#m'/><map name='m'/>"),
                              "map");
        assertThrows(RuntimeException.class, () -> edit(noSrc, m -> m));
    }
}
