// Stand-in for the host editor's class IconResource: an icon read from a class's resource.
package com.obdelio.guiutil;

import javax.swing.ImageIcon;

public class IconResource extends ImageIcon {
    public IconResource(Class<?> cls, String name) {
        super(cls.getResource(name));
    }
}
