// Stand-in for the host editor's class HintLabel: a small gray label for a hint.
package com.obdelio.guiutil;

import java.awt.Color;

import javax.swing.JLabel;

public class HintLabel extends JLabel {
    public HintLabel(String text) {
        super(text);
        setFont(getFont().deriveFont(getFont().getSize2D() - 1));
        setForeground(Color.gray);
    }
}
