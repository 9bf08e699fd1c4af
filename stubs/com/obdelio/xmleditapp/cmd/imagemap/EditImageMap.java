// Stand-in for the host editor's class EditImageMap: the "edit image map" command, which a
// document type extends to read and write its own image map elements.
package com.obdelio.xmleditapp.cmd.imagemap;

import com.obdelio.util.ThrowableUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.name.Name;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

public abstract class EditImageMap {
    protected abstract Name[] getImageMapNames(Element elem);

    protected abstract Name[][] getLinkNames(Element elem);

    protected abstract ImageMap parseImageMap(Element mapElement) throws RuntimeException;

    /** Writes the areas of map back into mapElement; returns whether it changed. */
    protected abstract boolean editImageMap(ImageMap map, Element mapElement);

    /**
     * The command on element: finds the image map that is element or its nearest ancestor, parses
     * it and hands it to the image map editor window, here the window function, which returns it
     * edited, or null when cancelled. The edited areas are written back in one document edit.
     * Returns whether the document changed; a map that cannot be parsed throws RuntimeException.
     */
    public final boolean edit(Element element, UnaryOperator<ImageMap> window) {
        Element mapElement = element;
        while (!Arrays.asList(getImageMapNames(mapElement)).contains(mapElement.getName())) {
            Tree parent = mapElement.getParent();
            if (!(parent instanceof Element))
                return false;
            mapElement = (Element) parent;
        }

        ImageMap map = window.apply(parseImageMap(mapElement));
        if (map == null)
            return false;

        Document doc = mapElement.getDocument();
        doc.beginEdit();
        try {
            return editImageMap(map, mapElement);
        } finally {
            doc.endEdit();
        }
    }

    /** The trimmed value, or null when absent or empty. */
    protected static String getNonEmptyAttribute(Element element, Name name) {
        String value = element.getAttribute(name);
        if (value == null || (value = value.trim()).isEmpty())
            return null;
        return value;
    }

    /**
     * Reads the image at location. The options are name/value pairs, a null pair is ignored:
     * "width" and "height" scale the image, keeping its ratio when only one is given.
     */
    protected static Image loadImage(String location,
                                     String name1, String value1, String name2, String value2,
                                     String name3, String value3, String name4, String value4)
        throws RuntimeException {
        BufferedImage image;
        try {
            image = ImageIO.read(new URL(location));
        } catch (IOException e) {
            throw new RuntimeException(location + ": " + ThrowableUtil.reason(e), e);
        }
        if (image == null)
            throw new RuntimeException(location + ": not a readable image");

        Map<String, String> options = new HashMap<>();
        String[] pairs = { name1, value1, name2, value2, name3, value3, name4, value4 };
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] != null && pairs[i + 1] != null)
                options.put(pairs[i], pairs[i + 1]);
        }
        int width = size(options.get("width"));
        int height = size(options.get("height"));
        if (width <= 0 && height <= 0)
            return image;
        if (width <= 0)
            width = Math.max(1, image.getWidth() * height / image.getHeight());
        if (height <= 0)
            height = Math.max(1, image.getHeight() * width / image.getWidth());

        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    /** A size in pixels; -1 when absent or not a number. */
    private static int size(String value) {
        try {
            return (value == null ? -1 : Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The attributes of element other than those named in exclude become the area's properties. */
    protected static void setProperties(ImageMap.Area area, Element element, Name[] exclude) {
        List<Name> excluded = Arrays.asList(exclude);
        for (Name name : element.getAttributeNames()) {
            if (!excluded.contains(name))
                area.properties.put(name, element.getAttribute(name));
        }
    }

    /** The area's properties become attributes of element. */
    protected static void setAttributes(Element element, ImageMap.Area area) {
        area.properties.forEach(element::putAttribute);
    }
}
