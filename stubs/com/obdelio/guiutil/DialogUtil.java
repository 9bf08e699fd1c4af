// Stand-in for the host editor's class DialogUtil. In a label, '&' marks the mnemonic letter that
// follows it, as in "&Width:".
package com.obdelio.guiutil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public final class DialogUtil {
    private DialogUtil() {}

    /** A copy of gc with its insets scaled to the display. */
    public static GridBagConstraints px(GridBagConstraints gc) {
        GridBagConstraints scaled = (GridBagConstraints) gc.clone();
        Insets in = gc.insets;
        scaled.insets = new Insets(AWTUtil.px(in.top), AWTUtil.px(in.left),
                                   AWTUtil.px(in.bottom), AWTUtil.px(in.right));
        return scaled;
    }

    public static Dimension pxDimension(int width, int height) {
        return new Dimension(AWTUtil.px(width), AWTUtil.px(height));
    }

    public static BorderLayout pxBorderLayout(int hgap, int vgap) {
        return new BorderLayout(AWTUtil.px(hgap), AWTUtil.px(vgap));
    }

    public static Border pxEmptyBorder(int top, int left, int bottom, int right) {
        return BorderFactory.createEmptyBorder(AWTUtil.px(top), AWTUtil.px(left),
                                               AWTUtil.px(bottom), AWTUtil.px(right));
    }

    /** The label without its mnemonic mark. */
    public static String buttonLabel(String label) {
        int i = label.indexOf('&');
        return (i < 0 ? label : label.substring(0, i) + label.substring(i + 1));
    }

    public static void setDisplayedMnemonic(JLabel label, String text) {
        label.setDisplayedMnemonic(mnemonic(text));
    }

    public static void setMnemonic(AbstractButton button, String text) {
        button.setMnemonic(mnemonic(text));
    }

    /** The letter after the mnemonic mark, 0 when there is none. */
    private static char mnemonic(String text) {
        int i = text.indexOf('&');
        return (i < 0 || i + 1 >= text.length() ? 0 : text.charAt(i + 1));
    }

    /** Makes a button that shows only an icon compact. */
    public static void setIconic(JButton button) {
        button.setMargin(new Insets(2, 2, 2, 2));
    }

    /** Selects the text of a field whose value was rejected and gives it the focus. */
    public static void badField(JTextField field) {
        field.selectAll();
        field.requestFocusInWindow();
    }
}
