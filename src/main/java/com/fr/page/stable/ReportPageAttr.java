package com.fr.page.stable;

import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The page attributes of an element case, written as {@code <ReportPageAttr freeze="B2"/>}.
 */
public class ReportPageAttr implements ReportPageAttrProvider, XMLable {

    private ColumnRow freezeColumnRow;

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow columnRow) {
        this.freezeColumnRow = columnRow;
    }

    /**
     * The attribute counts as unused when freezeColumnRow does not validate as a cell, null
     * included.
     */
    public boolean isUnUsed() {
        return !ColumnRow.validate(freezeColumnRow);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String freeze = reader.getAttrAsString("freeze", null);
            // An absent attribute clears the freeze. Nothing changes when the reader is not at
            // attributes.
            freezeColumnRow = freeze == null ? null : ColumnRow.valueOf(freeze);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // An unused freeze is passed as a null attribute value and never through toString.
        writer.attr("freeze", isUnUsed() ? null : freezeColumnRow.toString());
    }

    /**
     * The copy shares the same ColumnRow object as this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
