// Stand-in for the host editor's class XMLCatalogs. No XML catalogs are configured here, so a URI
// is only resolved against its base.
package com.obdelio.xml.resolve;

import java.net.MalformedURLException;
import java.net.URL;

public final class XMLCatalogs {
    private XMLCatalogs() {}

    public static URL resolveURI(String href, URL base) throws MalformedURLException {
        return new URL(base, href);
    }
}
