/*
 * Reads an XHTML map element into an ImageMap for editing, then writes the edited areas back into
 * that element. Parsing takes the map's name (or id), searches the whole document for the img
 * whose usemap is "#" plus that name, loads the image from its src, width and height, and collects
 * every area descendant in document order. Writing walks the same descendants in the same order,
 * using an int[] cursor shared across the recursion. Existing area elements are replaced one for
 * one, surplus ones are removed, and leftover areas are appended. Whether the document carries a
 * public or system DOCTYPE id decides if a placeholder alt is written.
 */
package com.obdelio.xmleditext.xhtml;

import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentTypeDeclaration;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmleditapp.cmd.imagemap.ImageMap;
import com.obdelio.xmleditapp.cmd.imagemap.Marks;

import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public final class EditImageMap extends com.obdelio.xmleditapp.cmd.imagemap.EditImageMap {

    private static final Name AREA_ELEM =
	Name.get(Namespace.XHTML, "area");

    private static final Name IMG_ELEM =
	Name.get(Namespace.XHTML, "img");

    private static final Name MAP_ELEM =
	Name.get(Namespace.XHTML, "map");

    private static final Name ALT_ATTR =
	Name.get(Namespace.NONE, "alt");

    private static final Name COORDS_ATTR =
	Name.get(Namespace.NONE, "coords");

    private static final Name HEIGHT_ATTR =
	Name.get(Namespace.NONE, "height");

    private static final Name HREF_ATTR =
	Name.get(Namespace.NONE, "href");

    private static final Name ID_ATTR =
	Name.get(Namespace.NONE, "id");

    private static final Name NAME_ATTR =
	Name.get(Namespace.NONE, "name");

    private static final Name SHAPE_ATTR =
	Name.get(Namespace.NONE, "shape");

    private static final Name SRC_ATTR =
	Name.get(Namespace.NONE, "src");

    private static final Name TITLE_ATTR =
	Name.get(Namespace.NONE, "title");

    private static final Name USEMAP_ATTR =
	Name.get(Namespace.NONE, "usemap");

    private static final Name WIDTH_ATTR =
	Name.get(Namespace.NONE, "width");
	
    private static final Name[] MAP_NAMES = { MAP_ELEM };

    private static final Name[][] LINK_NAMES = {
	{ AREA_ELEM, HREF_ATTR }
    };

    /**
     * The same static array is returned for any element, so a caller that changed it would affect
     * every later call.
     */
    protected Name[] getImageMapNames(Element elem)
    {
	return MAP_NAMES;
    }

    protected Name[][] getLinkNames(Element elem)
    {
	return LINK_NAMES;
    }

    // EditImageMap: parse
    
    private static final Name[] AREA_ATTR_NAMES = {
	SHAPE_ATTR, COORDS_ATTR, HREF_ATTR, ALT_ATTR, TITLE_ATTR
    };

    protected ImageMap parseImageMap(Element mapElement)
	throws RuntimeException
    {	
	// name is preferred over id; if neither yields a value the map cannot be tied to an image and
	// parsing fails.
	String mapName = getNonEmptyAttribute(mapElement, NAME_ATTR);
	if (mapName == null)
	    mapName = getNonEmptyAttribute(mapElement, ID_ATTR);
	
	if (mapName == null) {
	    throw new RuntimeException(Msg.msg("EIM.missingName",
		"map", "name", "id"));
	}
		
	// The search starts at the document root, so the img can sit anywhere. The match is an exact
	// string compare: for name="nav", usemap must be "#nav", and "nav" alone is not found.
	Element imgElement = findImg(
	    mapElement.getDocument().getRootElement(), "#" + mapName);
	
	String mapImage = null;
	// The assignment inside the condition only runs when an img was found, because ||
	// short-circuits.
	if (imgElement == null ||
	    (mapImage = getNonEmptyAttribute(imgElement, SRC_ATTR)) == null) {
	    throw new RuntimeException(Msg.msg("EIM.missingImg",
		"img", "src", "usemap", "#" + mapName));	    
	}

	List<ImageMap.Area> areas = new ArrayList<ImageMap.Area>();
	parseAreas(mapElement, areas);

	Marks marks = new Marks();
	// The value returned by marks.parse is what gets loaded, not the raw src. The same Marks
	// object is handed to the ImageMap.
	mapImage = marks.parse(new Attribute(imgElement, SRC_ATTR, mapImage));
	
	// A width or height attribute that is absent reaches loadImage as null.
	Image image = loadImage(mapImage,
	    "width", getNonEmptyAttribute(imgElement, WIDTH_ATTR),
	    "height", getNonEmptyAttribute(imgElement, HEIGHT_ATTR),
	    null, null, null, null);
	    
	return new ImageMap(image, 
	    areas.toArray(ImageMap.EMPTY_AREA_LIST), marks);
    }
    
    // Depth-first search for the IMG whose usemap references the map.

    private static Element findImg(Element elem, String usemap)
    {
	// The element itself is tested before its children, so the first match in pre-order wins.
	if (elem.getName() == IMG_ELEM && usemap.equals(
	    getNonEmptyAttribute(elem, USEMAP_ATTR)))
	    return elem;
	
	for (Node child = elem.getFirstChild(); 
	     child != null; child = child.getNextElement()) {
	    if (child.getType() == Node.Type.ELEMENT) {
		Element result = findImg((Element) child, usemap); 
		if (result != null)
		    return result;
	    }
	}

	return null;
    }

    private static void parseAreas(Element elem, List<ImageMap.Area> areas)
    {
	// Recursion stops at an area element, so area elements nested inside another area are not
	// collected. An area that parseArea rejects is dropped without error.
	if (elem.getName() == AREA_ELEM) {
	    ImageMap.Area ar = parseArea(elem);
	    if (ar != null)
		areas.add(ar);
	    
	    return;
	}
	
	for (Node child = elem.getFirstChild(); 
	     child != null; child = child.getNextElement()) {
	    if (child.getType() == Node.Type.ELEMENT)
		parseAreas((Element) child, areas);
	}
    }

    private static ImageMap.Area parseArea(Element areaElement)
    {
	ImageMap.Area ar = null;
	
	String linkTarget = getNonEmptyAttribute(areaElement, HREF_ATTR);
	// alt is preferred over title.
	String linkText = areaElement.getTokenAttribute(ALT_ATTR, null);
	if (linkText == null)
	    linkText = areaElement.getTokenAttribute(TITLE_ATTR, null);
	
	// Link text is kept only when there is an href. The "???" placeholder that createArea writes
	// for XHTML 1 documents reads back as no text.
	if (linkTarget == null || "???".equals(linkText))
	    linkText = null;
	
	String areaCoords = getNonEmptyAttribute(areaElement, COORDS_ATTR);
		
	String areaShape = getNonEmptyAttribute(areaElement, SHAPE_ATTR);
	// A missing shape means a rectangle, so an area with only coords still parses.
	if (areaShape == null)
	    areaShape = "rect";
		
	if ("rect".equals(areaShape) || "rectangle".equals(areaShape)) {
	    // A null result from the coordinate parser rejects the area. An unrecognised shape keyword
	    // also leaves ar null.
	    Rectangle rect = ImageMap.parseHTMLRectangle(areaCoords);
	    if (rect != null)
		ar = new ImageMap.RectangleArea(rect, linkTarget, linkText);
	} else if ("circle".equals(areaShape) || "circ".equals(areaShape)) {
	    Rectangle bounds = ImageMap.parseHTMLCircleBounds(areaCoords);
	    if (bounds != null)
		ar = new ImageMap.CircleArea(bounds, linkTarget, linkText);
	} else if ("poly".equals(areaShape) || "polygon".equals(areaShape)) {
	    Polygon polygon = ImageMap.parseHTMLPolygon(areaCoords);
	    if (polygon != null)
		ar = new ImageMap.PolygonArea(polygon, linkTarget, linkText);
	} else if ("default".equals(areaShape)) {
	    ar = new ImageMap.Area(linkTarget, linkText);
	}

	if (ar != null)
	    setProperties(ar, areaElement, AREA_ATTR_NAMES);

	return ar;
    }

    // EditImageMap: edit
    
    protected boolean editImageMap(ImageMap map, Element mapElement)
    {
	// xhtml4 is true when the document declares a public or system id. It is also true when the
	// element has no document.
	boolean xhtml4 = !isXHTML5(mapElement);

	ImageMap.Area[] areas = map.areas;
	// A one-element array serves as a cursor that the recursive overload advances and this method
	// reads afterwards.
	int[] index = new int[1];
	
	boolean modified = editImageMap(mapElement, xhtml4, areas, index);

	// Areas beyond the existing area elements are appended to the map. For example, with 2
	// elements and 3 areas, 2 are replaced and 1 is appended; with 3 elements and 1 area, the
	// first is replaced and 2 are removed.
	for (int i = index[0]; i < areas.length; ++i) {
	    Element areaElement = createArea(areas[i], xhtml4);
	    mapElement.appendChild(areaElement);
	    modified = true;
	}

	return modified;
    }

    private static boolean isXHTML5(Element rootElement)
    {
	Document document = rootElement.getDocument();
	if (document != null) {
	    DocumentTypeDeclaration dtd =
		document.getDocumentTypeDeclaration();
	    // Only a DOCTYPE with neither a public nor a system id, or no DOCTYPE at all, counts as
	    // XHTML 5.
	    if (dtd == null || (dtd.publicId == null && dtd.systemId == null))
		return true;
	}

	return false;
    }
    
    protected boolean editImageMap(Element mapElement, boolean xhtml4,
	ImageMap.Area[] areas, int[] index)
    {
	Node node = mapElement.getFirstChild();
	boolean modified = false;

	while (node != null) {
	    // The successor is taken before the node is replaced or removed, because afterwards the
	    // node is no longer in the list.
	    Node next = node.getNextElement();
		
	    if (node.getType() == Node.Type.ELEMENT) {
		Element areaElement = (Element) node;
		
		if (areaElement.getName() == AREA_ELEM) {
		    int i = index[0];
		    if (i < areas.length) {
			Element newAreaElement = createArea(areas[i], xhtml4);
			mapElement.replaceChild(areaElement, newAreaElement);
			++index[0];
		    } else {
			mapElement.removeChild(areaElement);
		    }

		    modified = true;
		} else {
		    // Non-area elements are descended in the same order as parseAreas, so area i goes back
		    // to the element it was parsed from.
		    if (editImageMap(areaElement, xhtml4, areas, index)) {
			modified = true;
		    }
		}
	    }
		
	    node = next;
	}

	return modified;
    }

    private static Element createArea(ImageMap.Area ar, boolean xhtml4)
    {
	Element elem = new Element(AREA_ELEM);

	// href, alt, title, shape and coords are put after setAttributes, so for those names the
	// values computed here are written last.
	setAttributes(elem, ar);

	String linkText = null;
	// Text is written only with a target, mirroring parseArea, which discards text without an
	// href.
	if (ar.linkTarget != null) {
	    elem.putAttribute(HREF_ATTR, ar.linkTarget);
	    linkText = ar.linkText;
	}

	if (linkText != null) {
	    elem.putAttribute(ALT_ATTR, linkText);
	    elem.putAttribute(TITLE_ATTR, linkText);
	} else if (xhtml4) {
	    elem.putAttribute(ALT_ATTR, "???");
	}
	
	String areaShape = null;
	String areaCoords = null;

	// Each cast relies on the shape matching the Area subclass. NONE yields shape="default" with
	// no coords.
	switch (ar.shape) {
	case RECTANGLE:
	{
	    areaShape = "rect";
	    
	    Rectangle rect =
		((ImageMap.RectangleArea) ar).rectangle;
	    areaCoords =
		ImageMap.toHTMLRectangleCoords(rect);
	}
	break;

	case CIRCLE:
	{
	    areaShape = "circle";
	    
	    Rectangle bounds =
		((ImageMap.CircleArea) ar).bounds;
	    areaCoords =
		ImageMap.toHTMLCircleCoords(bounds);
	}
	break;

	case POLYGON:
	{
	    areaShape = "poly";
	    
	    Polygon polygon =
		((ImageMap.PolygonArea) ar).polygon;
	    areaCoords =
		ImageMap.toHTMLPolygonCoords(polygon);
	}
	break;

	case NONE:
	    areaShape = "default";
	    break;
	}

	if (areaShape != null)
	    elem.putAttribute(SHAPE_ATTR, areaShape);
	
	if (areaCoords != null)
	    elem.putAttribute(COORDS_ATTR, areaCoords);
		
	return elem;
    }

}
