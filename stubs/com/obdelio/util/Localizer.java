// Stand-in for the host editor's class Localizer: the messages of the properties resource beside a
// class and named after it, such as Msg.properties for Msg.
package com.obdelio.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Localizer {
    private final ResourceBundle bundle;

    public Localizer(Class<?> cls) {
        bundle = ResourceBundle.getBundle(cls.getName(), ResourceBundle.Control.getControl(
            ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public String msg(String key) {
        return msg(key, new Object[0]);
    }

    public String msg(String key, Object... args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
