// Stand-in for the host editor's class MediaInfo: what the media dialog shows and edits.
package com.obdelio.xmledit.media;

import java.util.Arrays;

public final class MediaInfo {
    public static final class Source {
        public final Location src;
        /** Null when not given. */
        public final String type;

        public Source(Location src, String type) {
            this.src = src;
            this.type = type;
        }
    }

    public Source[] sources = new Source[0];
    public boolean autoPlay;
    public boolean loop;
    public boolean muted;
    public boolean controls;
    public Location poster;
    /** 0 when unset. */
    public int width;
    public int height;

    public void addSource(Location src, String type) {
        sources = Arrays.copyOf(sources, sources.length + 1);
        sources[sources.length - 1] = new Source(src, type);
    }
}
