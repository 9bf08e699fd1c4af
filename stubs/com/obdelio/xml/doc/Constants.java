// Stand-in for the host editor's class Constants: keys of node properties.
package com.obdelio.xml.doc;

public final class Constants {
    /** Value: the URL of the file the node was read from. */
    public static final String SOURCE_URL_PROPERTY = "sourceURL";
    /** Value: int[] {line, column} where the node starts in that file. */
    public static final String LINE_COLUMN_PROPERTY = "lineColumn";

    private Constants() {}
}
