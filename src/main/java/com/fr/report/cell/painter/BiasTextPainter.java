package com.fr.report.cell.painter;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The value of a header cell cut by diagonal lines: its text holds the parts of the cell, split by
 * "|", and may hold templates ("${...}") filled in when the report is executed.
 */
public class BiasTextPainter implements XMLable {

    /**
     * Starts empty, and readXML puts "" where the attribute is missing.
     */
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            text = reader.getAttrAsString("text", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("text", text);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, as the only field is an immutable String.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof BiasTextPainter && AssistUtils.equals(text, ((BiasTextPainter) obj).text);
    }

    public int hashCode() {
        return AssistUtils.hashCode(text);
    }

    /**
     * @return the text, as a cell that can't paint the diagonal shows it
     */
    public String toString() {
        // The text comes back unchanged, separators and templates included.
        return text;
    }
}
