package com.fr.base.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Text in a page header or footer, with its font: {@code text=".."} and an {@code <FRFont/>}.
 */
public class TextHFElement extends HFElement {

    /**
     * Defaults to "" and the default font, so writing before reading never writes null.
     */
    private String text = "";
    private FRFont frFont = FRFont.getInstance();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * Attributes and the "FRFont" child arrive in separate calls. A missing text reads as "".
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            text = reader.getAttrAsString("text", "");
        } else if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
            frFont = BaseXMLUtils.readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The text attribute must be written before the font child element.
        writer.attr("text", text);
        BaseXMLUtils.writeFRFont(writer, frFont);
    }
}
