// Stand-in for the host editor's class DialogBase: a dialog with a form above OK and Cancel, in
// which an action command calls the public method of that name.
package com.obdelio.guiutil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class DialogBase extends JDialog implements ActionListener {
    protected Component dialogAnchor;
    /** OK, then Cancel. */
    protected JButton[] dialogButtons;

    public DialogBase(Component anchor, String title, boolean modal) {
        super(anchor == null || anchor instanceof Window ? (Window) anchor
              : SwingUtilities.getWindowAncestor(anchor),
              title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    }

    protected abstract Component createForm();

    /** Lays out the form above the buttons. The host's layout hint is not used by this stand-in. */
    protected void initialize(Component anchor, int layoutHint) {
        dialogAnchor = anchor;
        dialogButtons = new JButton[] { new JButton("OK"), new JButton("Cancel") };
        dialogButtons[0].setActionCommand("ok");
        dialogButtons[1].setActionCommand("cancel");

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : dialogButtons) {
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().add(createForm(), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** There is no help system here. */
    public void setHelpId(String helpId) {}

    public void actionPerformed(ActionEvent e) {
        try {
            getClass().getMethod(e.getActionCommand()).invoke(this);
        } catch (ReflectiveOperationException x) {
            throw new IllegalStateException(x);
        }
    }
}
