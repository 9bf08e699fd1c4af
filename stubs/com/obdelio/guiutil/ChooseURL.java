// Stand-in for the host editor's class ChooseURL: a file chooser that answers with a URL.
package com.obdelio.guiutil;

import com.obdelio.util.FileUtil;
import com.obdelio.util.URLUtil;

import java.awt.Component;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class ChooseURL {
    private ChooseURL() {}

    /** The URL of the chosen file, or null. The chooser starts at initialURL when it is a file. */
    public static URL chooseOpenFileURL(Component parent, URL initialURL, FileFilter filter) {
        JFileChooser chooser = new JFileChooser();
        if (filter != null)
            chooser.setFileFilter(filter);
        if (initialURL != null && "file".equals(initialURL.getProtocol())) {
            File file = new File(URLUtil.toDisplayForm(initialURL));
            if (file.isDirectory())
                chooser.setCurrentDirectory(file);
            else
                chooser.setSelectedFile(file);
        }
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
            return null;
        return FileUtil.fileToURL(chooser.getSelectedFile());
    }
}
