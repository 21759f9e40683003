package com.fr.report.cell.cellattr.core;

import com.fr.base.BaseXMLUtils;
import com.fr.general.FRFont;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A run of rich text in one font. Its text may hold templates ("${...}") filled in when the report
 * is executed.
 */
public class RichChar implements XMLable {

    public static final String XML_TAG = "RichChar";

    private String text;
    private FRFont font;

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An absent "text" attribute reads as an empty string, not null.
            text = reader.getAttrAsString("text", "");
        } else if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
            font = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("text", text);
        // No font is written for a run without one, so reading it back leaves the font null.
        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof RichChar && AssistUtils.equals(text, ((RichChar) obj).text)
                && AssistUtils.equals(font, ((RichChar) obj).font);
    }

    public int hashCode() {
        return AssistUtils.hashCode(text, font);
    }

    /**
     * @return the text of the run
     */
    public String toString() {
        // RichText joins these texts to give its plain text.
        return text;
    }
}
