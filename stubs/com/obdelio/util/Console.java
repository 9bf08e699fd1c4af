// Stand-in for the host editor's interface Console: where messages for the user go.
package com.obdelio.util;

public interface Console {
    enum MessageType { WARNING }

    void showMessage(String message, MessageType type);
}
