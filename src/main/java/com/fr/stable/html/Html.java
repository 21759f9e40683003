package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * A piece of an HTML page: a tag with what it holds, or text.
 */
public interface Html {

    /**
     * Writes the piece as HTML.
     */
    void writeHtml(PrintWriter writer);
}
