package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a page sheet repeats a part of itself side by side: the direction, and the rows (or
 * columns) repeated and the columns (or rows) they repeat over. Written as
 * {@code <WorkSheetAttr direction=".." start=".." end=".." oppoStart=".." oppoEnd=".."/>}.
 */
public class WorkSheetAttr implements XMLable {

    /** 0: rows are repeated across, 1: columns are repeated down, 2: nothing repeats. */
    private int direction = 2;
    /**
     * -1 in any of the four indexes means unset; readXML falls back to these same values when an
     * attribute is missing.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    private int oppoStartIndex = -1;
    private int oppoEndIndex = -1;

    public int getDirection() {
        return direction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * @return the first index across the direction that takes part, -1 for all
     */
    public int getOppoStartIndex() {
        return oppoStartIndex;
    }

    public int getOppoEndIndex() {
        return oppoEndIndex;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Attributes are taken only on the attribute pass. The defaults match the field
            // initialisers, so a bare element reads as nothing repeating (direction 2).
            direction = reader.getAttrAsInt("direction", 2);
            startIndex = reader.getAttrAsInt("start", -1);
            endIndex = reader.getAttrAsInt("end", -1);
            oppoStartIndex = reader.getAttrAsInt("oppoStart", -1);
            oppoEndIndex = reader.getAttrAsInt("oppoEnd", -1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All five attributes are always written, defaults included, so reading this output back
        // restores every field.
        writer.attr("direction", direction).attr("start", startIndex).attr("end", endIndex)
                .attr("oppoStart", oppoStartIndex).attr("oppoEnd", oppoEndIndex);
    }

    /**
     * A shallow copy is a whole copy here, as every field is an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
