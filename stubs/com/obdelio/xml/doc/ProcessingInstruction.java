// Stand-in for the host editor's class ProcessingInstruction.
package com.obdelio.xml.doc;

public final class ProcessingInstruction extends Node {
    public final String target;
    public final String data;

    public ProcessingInstruction(String target, String data) {
        this.target = target;
        this.data = data;
    }

    public Type getType() {
        return Type.PROCESSING_INSTRUCTION;
    }
}
