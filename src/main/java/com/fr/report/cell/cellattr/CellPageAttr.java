package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell is paged: whether a cell that a page edge cuts is shown whole again on each page.
 */
public class CellPageAttr implements XMLable {

    /** The attribute of a cell that sets none. */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    public static final String XML_TAG = "CellPageAttr";

    private boolean repeat;

    public boolean isRepeat() {
        return repeat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An absent "repeat" attribute reads as false, which is also the value a new attribute
            // holds.
            repeat = reader.getAttrAsBoolean("repeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("repeat", repeat);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof CellPageAttr && ((CellPageAttr) obj).repeat == repeat;
    }

    public int hashCode() {
        // Only the flag takes part in equals, so two values suffice.
        return repeat ? 1 : 0;
    }
}
