/*
 * A dialog for editing the attributes of an HTML iframe: source location, width, height, sandbox
 * restrictions and the allowfullscreen and allowpaymentrequest flags. The constructor builds three
 * stacked panels. editInfo fills them from an existing IframeInfo or an initial URL, shows the
 * dialog and then returns the result field. The ok action checks the text fields, turns the check
 * boxes into an IframeInfo and stores it in result, while cancel leaves result null. Source
 * locations are kept relative to baseURL when possible, and the last URL picked in the file
 * chooser is remembered across all instances.
 */
package com.obdelio.xmleditext.xhtml.iframe;

import static com.obdelio.xmleditext.xhtml.iframe.Msg.msg;

import com.obdelio.guiutil.Alert;
import com.obdelio.guiutil.ChooseURL;
import com.obdelio.guiutil.DialogBase;
import com.obdelio.guiutil.DialogUtil;
import com.obdelio.guiutil.HintLabel;
import com.obdelio.guiutil.IconResource;
import com.obdelio.util.StringList;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

final public class IframeInfoEditor extends DialogBase
{
    /**
     * Base used to resolve and relativize source locations; it may be null, in which case the
     * hints show "???" and chosen URLs stay in absolute form.
     */
    public final URL baseURL;

    private JTextField sourceField;
    private JButton sourceButton;

    private JTextField widthField;
    private JTextField heightField;

    private JCheckBox sandboxToggle;
    /**
     * Holds one check box per entry of SANDBOX_OPTIONS, in the same order, each tagged with its
     * option string as the "sandboxOption" client property.
     */
    private JCheckBox[] sandboxOptionToggles;

    private JCheckBox allowfullscreenToggle;
    private JCheckBox allowpaymentrequestToggle;

    /**
     * Set by ok, and cleared by cancel and just before editInfo shows the dialog; null means the
     * user cancelled or never passed validation.
     */
    private IframeInfo result;
    /**
     * Static, so a URL picked in one editor becomes the chooser's fallback start point in every
     * later editor.
     */
    private static URL lastSelectedURL;

    // ------------------------------------------------------------------------

    public IframeInfoEditor(Component anchor, String title, URL baseURL)
    {
        super(anchor, title, true);

        this.baseURL = baseURL;

        initialize(anchor, 90);
        setHelpId("iframe_editor_dialog");
    }

    protected Component createForm()
    {
        JPanel form = new JPanel(DialogUtil.pxBorderLayout(0, 10));
        form.setBorder(DialogUtil.pxEmptyBorder(5, 5, 5, 5));

        form.add(createSourceForm(), BorderLayout.NORTH);
        form.add(createSizeForm(), BorderLayout.CENTER);
        form.add(createSandboxForm(), BorderLayout.SOUTH);

        return form;
    }

    protected JPanel createSourceForm()
    {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder((Border) null));

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets.top = 5;
        gc.insets.left = 5;
        gc.anchor = GridBagConstraints.WEST;

        // Source.

        JLabel sourceLabel =
            new JLabel(DialogUtil.buttonLabel(msg("IIE.source")));
        DialogUtil.setDisplayedMnemonic(sourceLabel, msg("IIE.source"));
        gc.gridx = 0; gc.gridy = 0;
        gc.anchor = GridBagConstraints.SOUTHWEST;
        p.add(sourceLabel, DialogUtil.px(gc));

        // 'Choose URL' button.
        IconResource icon = new IconResource(IframeInfoEditor.class,
                                             "browse.png");
        sourceButton = new JButton(icon);
        sourceButton.setDisabledIcon(icon);
        DialogUtil.setIconic(sourceButton);
        sourceButton.setToolTipText(msg("IIE.browseToolTip"));
        // The action command names the chooseSource action method below; the sandbox toggle is
        // wired to toggleSandbox the same way.
        sourceButton.setActionCommand("chooseSource");
        sourceButton.addActionListener(this);

        ++gc.gridx;
        gc.anchor = GridBagConstraints.EAST;
        gc.insets.right = 5;
        p.add(sourceButton, DialogUtil.px(gc));

        // Text field.
        sourceField = new JTextField(50);
        gc.gridx = 0; ++gc.gridy;
        // The text field spans both the label column and the button column of the row above.
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets.top = 2;
        p.add(sourceField, DialogUtil.px(gc));

        sourceLabel.setLabelFor(sourceField);

        // The hint embeds the display form of baseURL, or "???" when there is no base.
        HintLabel hint = new HintLabel(msg("IIE.relativePathHint",
                                           baseLabel(baseURL)));
        ++gc.gridy;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0;
        gc.insets.bottom = 5;
        p.add(hint, DialogUtil.px(gc));

        return p;
    }

    private static String baseLabel(URL baseURL)
    {
        // Placeholder shown when no base exists; getLocation treats a field holding exactly this
        // text as empty.
        String base = "???";

        if (baseURL != null) {
            base = URLUtil.toDisplayForm(baseURL);
        }

        return base;
    }

    public void chooseSource() // Action
    {
        URL initialURL = null;

        // The chooser's start point falls back in order: the typed location resolved against
        // baseURL, then the last URL chosen in any editor, then baseURL itself. An unparsable
        // entry silently falls through to the next choice.
        String s = sourceField.getText().trim();
        if (s.length() > 0) {
            try {
                initialURL = URLUtil.createURL(baseURL, s);
            } catch (MalformedURLException ignored) {}
        }

        if (initialURL == null) {
            initialURL = lastSelectedURL;
        }
        if (initialURL == null) {
            initialURL = baseURL;
        }

        URL url = ChooseURL.chooseOpenFileURL(this, initialURL, null);
        // Null means the chooser was dismissed, so the field and lastSelectedURL are left
        // untouched.
        if (url == null) {
            return;
        }

        lastSelectedURL = url;

        sourceField.setText(toRelativeLocation(url));
    }

    private String toRelativeLocation(URL url)
    {
        String loc = null;

        if (baseURL != null) {
            // A path relative to baseURL is preferred; when none is produced, the absolute
            // external form of the URL is used instead.
            loc = URLUtil.getRawRelativePath(url, baseURL);
        }
        if (loc == null) {
            loc = url.toExternalForm();
        }

        return loc;
    }

    protected JPanel createSizeForm()
    {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder((Border) null));

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets.top = 5;
        gc.insets.left = 5;
        gc.anchor = GridBagConstraints.WEST;

        // Width.

        JLabel wLabel = new JLabel(DialogUtil.buttonLabel(msg("IIE.width")));
        DialogUtil.setDisplayedMnemonic(wLabel, msg("IIE.width"));

        gc.gridx = 0; gc.gridy = 0;
        p.add(wLabel, DialogUtil.px(gc));

        widthField = new JTextField(10);
        ++gc.gridx;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        p.add(widthField, DialogUtil.px(gc));

        wLabel.setLabelFor(widthField);

        // Height

        JLabel hLabel = new JLabel(DialogUtil.buttonLabel(msg("IIE.height")));
        DialogUtil.setDisplayedMnemonic(hLabel, msg("IIE.height"));

        ++gc.gridx;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0;
        gc.anchor = GridBagConstraints.EAST;
        // The wider left inset separates the height pair from the width field.
        gc.insets.left = 20;
        p.add(hLabel, DialogUtil.px(gc));

        heightField = new JTextField(10);
        ++gc.gridx;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets.left = 5;
        gc.insets.right = 5;
        p.add(heightField, DialogUtil.px(gc));

        hLabel.setLabelFor(heightField);

        HintLabel hint = new HintLabel(msg("IIE.sizeHint"));
        gc.gridx = 0; ++gc.gridy;
        // The hint spans all four columns: width label, width field, height label and height
        // field.
        gc.gridwidth = 4;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0;
        gc.insets.top = 2;
        gc.insets.bottom = 5;
        p.add(hint, DialogUtil.px(gc));

        return p;
    }

    /**
     * Each option string serves twice: as the suffix of its "IIE." message key and as the value
     * written into the sandbox list.
     */
    final static private String[] SANDBOX_OPTIONS =
    {
        "allow-forms",
        "allow-pointer-lock",
        "allow-popups",
        "allow-presentation",
        "allow-same-origin",
        "allow-scripts",
        "allow-top-navigation"
    };

    protected JPanel createSandboxForm()
    {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder((Border) null));

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets.top = 5;
        gc.insets.left = 5;
        gc.insets.right = 5;
        gc.anchor = GridBagConstraints.WEST;

        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;

        // Sandbox toggle.

        String label = msg("IIE.sandbox");
        sandboxToggle = new JCheckBox(DialogUtil.buttonLabel(label));
        DialogUtil.setMnemonic(sandboxToggle, label);
        sandboxToggle.setActionCommand("toggleSandbox");
        sandboxToggle.addActionListener(this);

        gc.gridx = 0; gc.gridy = 0;
        p.add(sandboxToggle, DialogUtil.px(gc));

        // Sandbox options.

        JLabel optionsLabel =
            new JLabel(DialogUtil.buttonLabel(msg("IIE.sandboxOptions")));
        DialogUtil.setDisplayedMnemonic(optionsLabel,
                                        msg("IIE.sandboxOptions"));
        ++gc.gridy;
        gc.insets.top = 5;
        p.add(optionsLabel, DialogUtil.px(gc));

        gc.insets.left = 25;
        sandboxOptionToggles = new JCheckBox[ SANDBOX_OPTIONS.length ];
        for (int i = 0, last = SANDBOX_OPTIONS.length - 1; i <= last; ++i) {
            String option = SANDBOX_OPTIONS[i];
            sandboxOptionToggles[i] = new JCheckBox(msg("IIE." + option));
            // Storing the option on the box itself lets ok and editInfo map boxes back to option
            // strings without relying on index order.
            sandboxOptionToggles[i].putClientProperty("sandboxOption", option);
            ++gc.gridy;
            p.add(sandboxOptionToggles[i], DialogUtil.px(gc));
        }

        gc.insets.left = 5;
        allowfullscreenToggle = new JCheckBox(msg("IIE.allowfullscreen"));
        ++gc.gridy;
        gc.insets.top = 20;
        p.add(allowfullscreenToggle, DialogUtil.px(gc));

        allowpaymentrequestToggle = new JCheckBox(msg("IIE.allowpaymentrequest"));
        ++gc.gridy;
        gc.insets.top = 5;
        gc.insets.bottom = 5;
        p.add(allowpaymentrequestToggle, DialogUtil.px(gc));

        return p;
    }

    public void toggleSandbox() // Action
    {
        // Options can be edited only while sandboxing is on. Disabled boxes keep their checked
        // state, but ok ignores them when the toggle is off.
        boolean isPressed = sandboxToggle.isSelected();
        for (JCheckBox toggle : sandboxOptionToggles) {
            toggle.setEnabled(isPressed);
        }
    }

    public void ok() // Action
    {
        String src = null;
        int width = -1;
        int height = -1;

        // Any validation failure shows the reason and returns with the dialog still open, so the
        // user can correct the field marked bad.
        try {
            src = getLocation(sourceField, baseURL);
            width = getSize(widthField);
            height = getSize(heightField);
        } catch (Exception e) {
            Alert.showError(this, ThrowableUtil.reason(e));
            return;
        }

        // Null means no sandbox attribute, while an empty array means sandbox with no exceptions.
        // For example, the toggle on with nothing checked gives {}, and the toggle on with
        // allow-forms and allow-scripts checked gives those two in list order.
        String[] sandbox = null;
        if (sandboxToggle.isSelected()) {
            sandbox = StringList.EMPTY_LIST;
            for (JCheckBox toggle : sandboxOptionToggles) {
                if (toggle.isSelected()) {
                    String option = (String) toggle.getClientProperty("sandboxOption");
                    sandbox = StringList.append(sandbox, option);
                }
            }
        }

        // An unchecked box maps to null rather than FALSE, so the flag is absent from the result.
        Boolean allowfullscreen = null;
        if (allowfullscreenToggle.isSelected()) {
            allowfullscreen = Boolean.TRUE;
        }

        Boolean allowpaymentrequest = null;
        if (allowpaymentrequestToggle.isSelected()) {
            allowpaymentrequest = Boolean.TRUE;
        }

        // A width or height of -1 here means the field was left empty.
        result = new IframeInfo(src, width, height,
                                sandbox, allowfullscreen, allowpaymentrequest);

        setVisible(false);
        dispose();
    }

    private static String getLocation(JTextField locationField, URL baseURL)
        throws RuntimeException
    {
        String location = locationField.getText().trim();
        // The text is only checked to be resolvable against baseURL; the trimmed text itself is
        // returned, not the resolved URL.
        if (location.length() == 0 || "???".equals(location)) {
            location = null;
        } else {
            try {
                URLUtil.createURL(baseURL, location);
            } catch (MalformedURLException e) {
                DialogUtil.badField(locationField);
                throw new RuntimeException(msg("IIE.notAnURL", location,
                                               baseLabel(baseURL)));
            }
        }

        return location;
    }

    private static int getSize(JTextField textField) throws RuntimeException
    {
        // Empty text yields -1 (no size). Otherwise the value must be a strictly positive int:
        // "300" gives 300, while "0", "-5" or "abc" (the parse fails and size stays -1) all mark
        // the field and throw.
        int size = -1;

        String s = textField.getText().trim();
        if (s.length() > 0) {
            try {
                size = Integer.parseInt(s);
            } catch (NumberFormatException ignored) {}

            if (size <= 0) {
                DialogUtil.badField(textField);
                throw new RuntimeException(msg("IIE.notAStrictPosInt", s));
            }
        }

        return size;
    }

    public void cancel() // Action
    {
        result = null;

        setVisible(false);
        dispose();
    }

    public IframeInfo editInfo(IframeInfo info, URL initialURL)
    {
        // An initial URL replaces the source of the given info, made relative when possible, while
        // the info's other attributes are kept.
        if (initialURL != null) {
            String initialLocation = toRelativeLocation(initialURL);
            if (info == null) {
                info = new IframeInfo(
                    initialLocation,
                    -1, -1, null, null, null
                );
            } else {
                info = new IframeInfo(
                    initialLocation,
                    info.width, info.height,
                    info.sandbox, info.allowfullscreen, info.allowpaymentrequest
                );
            }
        }

        if (info != null) {
            sourceField.setText(info.src == null ? "" : info.src);

            // Non-positive sizes, such as the -1 used for unset, show as empty fields.
            widthField.setText(
                info.width <= 0 ? "" : Integer.toString(info.width)
            );
            heightField.setText(
                info.height <= 0 ? "" : Integer.toString(info.height)
            );

            // Boxes are only ever checked here, never cleared, so an absent attribute leaves the
            // boxes as they already are.
            if (info.sandbox != null) {
                sandboxToggle.setSelected(true);
                for (JCheckBox toggle : sandboxOptionToggles) {
                    String option = (String) toggle.getClientProperty("sandboxOption");
                    toggle.setSelected(StringList.contains(info.sandbox, option));
                }
            }
            if (info.allowfullscreen != null) {
                allowfullscreenToggle.setSelected(true);
            }
            if (info.allowpaymentrequest != null) {
                allowpaymentrequestToggle.setSelected(true);
            }
        }

        // Brings the options' enabled state in line with the sandbox toggle as just set.
        toggleSandbox();

        // Makes the first dialog button the default one, triggered by the Enter key.
        getRootPane().setDefaultButton(dialogButtons[0]);
        pack();
        setLocationRelativeTo(dialogAnchor);

        sourceField.requestFocus();

        // Cleared before showing so that a dialog closed without ok returns null; result is read
        // once setVisible returns.
        result = null;
        setVisible(true);

        return result;
    }
}
