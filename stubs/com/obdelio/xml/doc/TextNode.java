// Stand-in for the host editor's class TextNode: a node that holds text.
package com.obdelio.xml.doc;

public abstract class TextNode extends Node {
    private final String text;

    protected TextNode(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
