package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.block.TemplateElementCaseBlockImplement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An element case placed as a named block on a sheet of blocks; {@code name=".."} on its element.
 */
public abstract class AbstractPolyECBlock extends TemplateElementCaseBlockImplement implements Block {

    private String blockName;

    public String getBlockName() {
        return blockName;
    }

    public void readXML(XMLableReader reader) {
        // The name is read only from the element's attributes; without one it stays null.
        if (reader.isAttr()) {
            blockName = reader.getAttrAsString("name", null);
        }
        // The superclass reads every node too, attributes and children alike.
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written before the superclass writes, so that it stays among the element's attributes.
        writer.attr("name", blockName);
        super.writeXML(writer);
    }
}
