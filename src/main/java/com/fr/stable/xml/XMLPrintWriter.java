package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML, one element after another: {@link #startTAG}, its {@link #attr}s, its text or
 * children, then {@link #end}.
 */
public class XMLPrintWriter {

    private final PrintWriter out;
    private final Deque<String> tags = new ArrayDeque<String>();
    // the start tag of the innermost element still waits for its '>'
    private boolean startOpen = false;
    // the innermost element holds text, so its end tag follows on the same line
    private boolean inText = false;

    private XMLPrintWriter(Writer writer) {
        // A PrintWriter is used as it is, without a second wrapper. PrintWriter does not throw on
        // write errors.
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
    }

    /**
     * @return a writer of an XML document in UTF-8 on the stream, its declaration written
     */
    public static XMLPrintWriter create(OutputStream out) {
        XMLPrintWriter writer = new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        // No line break after the declaration: startTAG writes one before the root element.
        writer.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return writer;
    }

    /**
     * @return a writer of XML elements on the writer, without a declaration
     */
    public static XMLPrintWriter create(Writer writer) {
        return new XMLPrintWriter(writer);
    }

    public XMLPrintWriter startTAG(String tag) {
        // A child or text ends the parent's start tag with '>' first.
        closeStart();
        // Indents two spaces for each element still open.
        newLine(tags.size());
        out.print('<');
        out.print(tag);
        // Pushed so that end writes the matching end tag.
        tags.push(tag);
        startOpen = true;
        return this;
    }

    /**
     * Writes an attribute of the element just started; a null value writes nothing.
     */
    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            // Escapes &, < and >, then double quotes. Values are always in double quotes.
            out.print(escape(value).replace("\"", "&quot;"));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes the class of the object that the element holds.
     */
    public XMLPrintWriter classAttr(Class clazz) {
        return attr("class", clazz.getName());
    }

    /**
     * Writes text inside the element just started.
     */
    public XMLPrintWriter textNode(String text) {
        closeStart();
        if (text != null) {
            out.print(escape(text));
        }
        // Marks the element so end writes its end tag right after the text, adding no line break
        // to it.
        inText = true;
        return this;
    }

    /**
     * Ends the innermost element.
     */
    public XMLPrintWriter end() {
        // Each end must match one startTAG. An extra end throws NoSuchElementException from the
        // empty deque.
        String tag = tags.pop();
        if (startOpen) {
            // An element with no text or children is written self-closing, as "<a/>".
            out.print("/>");
            startOpen = false;
        } else {
            if (!inText) {
                // After child elements, the end tag goes on its own line at the element's depth.
                newLine(tags.size());
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        // Reset so the parent of a text element ends on a new line.
        inText = false;
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        out.close();
    }

    private void closeStart() {
        if (startOpen) {
            out.print('>');
            startOpen = false;
        }
    }

    /**
     * A line break comes before every start tag, so the first tag written also begins with one.
     */
    private void newLine(int depth) {
        out.print('\n');
        for (int i = 0; i < depth; i++) {
            out.print("  ");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
