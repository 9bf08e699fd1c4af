// Stand-in for the host editor's class DocumentTypeDeclaration: the ids of a DOCTYPE.
package com.obdelio.xml.doc;

public final class DocumentTypeDeclaration {
    public final String publicId;
    public final String systemId;

    public DocumentTypeDeclaration(String publicId, String systemId) {
        this.publicId = publicId;
        this.systemId = systemId;
    }
}
