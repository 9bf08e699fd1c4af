/*
 * Gives the classes of this package localized messages by key, optionally with arguments, through
 * a single shared `Localizer` made for this class.
 */
package com.obdelio.xmleditext.xhtml.csstoxsl;

import com.obdelio.util.Localizer;

final class Msg
{
    private static Localizer localizer = new Localizer(Msg.class);

    public static String msg(String key)
    {
        return localizer.msg(key);
    }

    public static String msg(String key, Object... args)
    {
        return localizer.msg(key, args);
    }
}
