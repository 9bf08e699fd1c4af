// Stand-in for the host editor's class Namespace: an interned namespace URI.
package com.obdelio.xml.name;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Namespace {
    private static final Map<String, Namespace> TABLE = new ConcurrentHashMap<>();

    public static final Namespace NONE = get("");
    public static final Namespace XHTML = get("http://www.w3.org/1999/xhtml");

    public final String uri;

    private Namespace(String uri) {
        this.uri = uri;
    }

    /** Returns the one Namespace of this URI, so namespaces compare with ==. */
    public static Namespace get(String uri) {
        return TABLE.computeIfAbsent(uri == null ? "" : uri, Namespace::new);
    }
}
