// Stand-in for the host editor's class AWTUtil.
package com.obdelio.guiutil;

import java.awt.Color;
import java.awt.GraphicsEnvironment;

public final class AWTUtil {
    private AWTUtil() {}

    /** The display scaling of the default screen, in percent. */
    public static int getDisplayScaling() {
        return (int) Math.round(100 * GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX());
    }

    /** A size in pixels at 100% scaled to the display. */
    public static int px(int size) {
        return Math.round(size * getDisplayScaling() / 100f);
    }

    public static Color toBorderColor(Color color) {
        return color.darker();
    }

    /** Such as #rrggbb. */
    public static String toHexString(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /** The gray of the same luminance, made lighter (fraction above 0) or darker (below 0). */
    public static Color convertToGray(Color color, float fraction) {
        float luminance =
            0.299f * color.getRed() + 0.587f * color.getGreen() + 0.114f * color.getBlue();
        int gray = Math.max(0, Math.min(255, Math.round(luminance * (1 + fraction))));
        return new Color(gray, gray, gray);
    }
}
