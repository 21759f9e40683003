package com.fr.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of cells taken as one value, e.g. the cells a submit writes one row each for.
 */
public class ColumnRowGroup implements ColumnRowRelated, XMLReadable, XMLWriter {

    public static final String XML_TAG = "ColumnRowGroup";

    private List<ColumnRow> columnRows = new ArrayList<ColumnRow>();

    public int getSize() {
        return columnRows.size();
    }

    public ColumnRow getColumnRow(int index) {
        return columnRows.get(index);
    }

    public ColumnRow[] getRelatedColumnRows() {
        // A new array each call; changing it leaves the group as it was.
        return columnRows.toArray(new ColumnRow[columnRows.size()]);
    }

    public void readXML(XMLableReader reader) {
        // Each ColumnRow child adds one place. A missing attribute is read as 0, so a child with
        // neither attribute is A1. Spans are not read.
        if (reader.isChildNode() && "ColumnRow".equals(reader.getTagName())) {
            columnRows.add(ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (ColumnRow columnRow : columnRows) {
            // Only the column and row are written, so any spans are lost between writing and
            // reading.
            writer.startTAG("ColumnRow").attr("column", columnRow.column).attr("row", columnRow.row).end();
        }
        writer.end();
    }
}
