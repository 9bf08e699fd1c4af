// Stand-in for the host editor's class Name: an interned qualified name.
package com.obdelio.xml.name;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Name {
    private static final Map<List<Object>, Name> TABLE = new ConcurrentHashMap<>();

    public final Namespace namespace;
    public final String localPart;

    private Name(Namespace namespace, String localPart) {
        this.namespace = namespace;
        this.localPart = localPart;
    }

    /** Returns the one Name of this namespace and local part, so names compare with ==. */
    public static Name get(Namespace namespace, String localPart) {
        return TABLE.computeIfAbsent(List.of(namespace, localPart),
                                     k -> new Name(namespace, localPart));
    }

    public static Name get(String localPart) {
        return get(Namespace.NONE, localPart);
    }
}
