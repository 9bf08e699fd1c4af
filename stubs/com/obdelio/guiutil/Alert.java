// Stand-in for the host editor's class Alert. The error dialog is not modal here, so that nothing
// waits on it.
package com.obdelio.guiutil;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class Alert {
    private Alert() {}

    public static void showError(Component parent, String message) {
        JDialog dialog = new JOptionPane(message, JOptionPane.ERROR_MESSAGE)
            .createDialog(parent, "Error");
        dialog.setModal(false);
        dialog.setVisible(true);
    }
}
