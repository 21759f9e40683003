package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The highlights of a cell, applied in their order; in XML a "Highlight" element with its class
 * for each.
 */
public class HighlightGroup implements XMLable {

    public static final String XML_TAG = "HighlightGroup";

    private List<Highlight> highlights = new ArrayList<Highlight>();

    public int size() {
        return highlights.size();
    }

    public Highlight getHighlight(int index) {
        return highlights.get(index);
    }

    /**
     * Applies each highlight whose condition the cell meets.
     */
    public void execute(CellElement cell, Calculator calculator) {
        // Highlights run in list order; where two set the same part of the cell, the later one
        // wins.
        for (Highlight highlight : highlights) {
            highlight.execute(cell, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Highlight".equals(reader.getTagName())) {
            // Each element becomes the class its XML names; one that is not a Highlight fails on
            // the cast.
            highlights.add((Highlight) XMLTools.readXMLable(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Highlight highlight : highlights) {
            XMLTools.writeXMLable(writer, highlight, "Highlight");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup cloned = (HighlightGroup) super.clone();
        // The clone is given the list from cloneObject instead of sharing this group's field.
        cloned.highlights = (List<Highlight>) StableUtils.cloneObject(highlights);
        return cloned;
    }

    public boolean equals(Object obj) {
        // List.equals compares index by index, so the same highlights in another order are not
        // equal.
        return obj instanceof HighlightGroup && highlights.equals(((HighlightGroup) obj).highlights);
    }

    public int hashCode() {
        return highlights.hashCode();
    }
}
