// Stand-in for the host editor's class ImageMap: an image and the areas drawn on it, with the
// conversions from and to the coords of HTML areas.
package com.obdelio.xmleditapp.cmd.imagemap;

import com.obdelio.xml.name.Name;

import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class ImageMap {
    public static final Area[] EMPTY_AREA_LIST = new Area[0];

    public enum Shape { NONE, RECTANGLE, CIRCLE, POLYGON }

    /** An area that covers the whole image. */
    public static class Area {
        public final Shape shape;
        public final String linkTarget;
        public final String linkText;
        /** The other attributes of the area's element. */
        public final Map<Name, String> properties = new LinkedHashMap<>();

        public Area(String linkTarget, String linkText) {
            this(Shape.NONE, linkTarget, linkText);
        }

        Area(Shape shape, String linkTarget, String linkText) {
            this.shape = shape;
            this.linkTarget = linkTarget;
            this.linkText = linkText;
        }
    }

    public static final class RectangleArea extends Area {
        public final Rectangle rectangle;

        public RectangleArea(Rectangle rectangle, String linkTarget, String linkText) {
            super(Shape.RECTANGLE, linkTarget, linkText);
            this.rectangle = rectangle;
        }
    }

    public static final class CircleArea extends Area {
        public final Rectangle bounds;

        public CircleArea(Rectangle bounds, String linkTarget, String linkText) {
            super(Shape.CIRCLE, linkTarget, linkText);
            this.bounds = bounds;
        }
    }

    public static final class PolygonArea extends Area {
        public final Polygon polygon;

        public PolygonArea(Polygon polygon, String linkTarget, String linkText) {
            super(Shape.POLYGON, linkTarget, linkText);
            this.polygon = polygon;
        }
    }

    public final Image image;
    public final Area[] areas;
    public final Marks marks;

    public ImageMap(Image image, Area[] areas, Marks marks) {
        this.image = image;
        this.areas = areas;
        this.marks = marks;
    }

    /** From "x1,y1,x2,y2"; null when malformed. */
    public static Rectangle parseHTMLRectangle(String coords) {
        int[] c = parseCoords(coords);
        if (c == null || c.length != 4)
            return null;
        return new Rectangle(Math.min(c[0], c[2]), Math.min(c[1], c[3]),
                             Math.abs(c[2] - c[0]), Math.abs(c[3] - c[1]));
    }

    /** The bounds of the circle "x,y,r"; null when malformed. */
    public static Rectangle parseHTMLCircleBounds(String coords) {
        int[] c = parseCoords(coords);
        if (c == null || c.length != 3 || c[2] < 0)
            return null;
        return new Rectangle(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2]);
    }

    /** From "x1,y1,x2,y2,x3,y3,..."; null when malformed or with fewer than 3 points. */
    public static Polygon parseHTMLPolygon(String coords) {
        int[] c = parseCoords(coords);
        if (c == null || c.length < 6 || c.length % 2 != 0)
            return null;
        Polygon polygon = new Polygon();
        for (int i = 0; i < c.length; i += 2)
            polygon.addPoint(c[i], c[i + 1]);
        return polygon;
    }

    private static int[] parseCoords(String coords) {
        if (coords == null)
            return null;
        String[] items = coords.trim().split("\\s*,\\s*");
        int[] c = new int[items.length];
        try {
            for (int i = 0; i < items.length; ++i)
                c[i] = Integer.parseInt(items[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return c;
    }

    public static String toHTMLRectangleCoords(Rectangle rectangle) {
        Rectangle r = rectangle;
        return join(r.x, r.y, r.x + r.width, r.y + r.height);
    }

    public static String toHTMLCircleCoords(Rectangle bounds) {
        int radius = bounds.width / 2;
        return join(bounds.x + radius, bounds.y + radius, radius);
    }

    public static String toHTMLPolygonCoords(Polygon polygon) {
        int[] c = new int[2 * polygon.npoints];
        for (int i = 0; i < polygon.npoints; ++i) {
            c[2 * i] = polygon.xpoints[i];
            c[2 * i + 1] = polygon.ypoints[i];
        }
        return join(c);
    }

    private static String join(int... c) {
        return Arrays.stream(c).mapToObj(Integer::toString).collect(Collectors.joining(","));
    }
}
