// Stand-in for the host editor's class Text: character data.
package com.obdelio.xml.doc;

public final class Text extends TextNode {
    public Text(String text) {
        super(text);
    }

    public Type getType() {
        return Type.TEXT;
    }
}
