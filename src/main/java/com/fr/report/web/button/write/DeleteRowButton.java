package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button in a cell of a report being filled in that deletes the row of the expanding area of a
 * cell ("fixCell") the button is in.
 */
public class DeleteRowButton extends Button {

    /**
     * Kept as the text read, and parsed again on each getFixCell call; the client gets it as text.
     */
    private String fixCell;

    public String getXType() {
        return "deleterow";
    }

    /**
     * @return the template cell whose expanding area the row is deleted from, null where none is set
     */
    public ColumnRow getFixCell() {
        return fixCell == null ? null : ColumnRow.valueOf(fixCell);
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        // The client gets the cell with the base configuration.
        jo.put("fixCell", fixCell);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "DeleteRowAttr".equals(reader.getTagName())) {
            // Read only from the DeleteRowAttr child; a missing fixCell stays null.
            fixCell = reader.getAttrAsString("fixCell", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is always written, even while fixCell is null.
        writer.startTAG("DeleteRowAttr").attr("fixCell", fixCell).end();
    }

    public boolean equals(Object obj) {
        // Equal only to another DeleteRowButton with equal base settings and fixCell.
        return obj instanceof DeleteRowButton && super.equals(obj)
                && ComparatorUtils.equals(fixCell, ((DeleteRowButton) obj).fixCell);
    }
}
