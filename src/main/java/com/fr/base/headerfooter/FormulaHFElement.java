package com.fr.base.headerfooter;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula in a page header or footer ({@code formula="=.."}); running the report puts its
 * result in the text.
 */
public class FormulaHFElement extends TextHFElement {

    private String formulaContent;

    public String getFormulaContent() {
        return formulaContent;
    }

    /**
     * The parent reads the text and font first; the formula attribute is read after.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            // A missing formula reads as null, not "".
            formulaContent = reader.getAttrAsString("formula", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The formula attribute must come before the parent writes its font child element, since
        // attributes end once a child starts.
        writer.attr("formula", formulaContent);
        super.writeXML(writer);
    }
}
