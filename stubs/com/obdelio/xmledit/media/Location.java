// Stand-in for the host editor's class Location: where a media resource is.
package com.obdelio.xmledit.media;

public final class Location {
    public final String href;

    public Location(String href) {
        this.href = href;
    }
}
