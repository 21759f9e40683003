package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * Text in an HTML page, written as given: whoever makes it encodes it first.
 */
public class TextHtml implements Html {

    private final String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public void writeHtml(PrintWriter writer) {
        // No encoding is done here: the text reaches the page exactly as given.
        writer.write(text);
    }
}
