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
 * A button in a cell of a report being filled in that adds rows to the expanding area of a cell
 * ("fixCell"), as many as it says ("count"), under the row the button is in.
 */
public class AppendRowButton extends Button {

    /**
     * Kept as the text read, and parsed again on each getFixCell call; the client gets it as text.
     */
    private String fixCell;
    /**
     * Defaults to 1 both here and when the count attribute is missing on read.
     */
    private int count = 1;

    public String getXType() {
        return "appendrow";
    }

    /**
     * @return the template cell whose expanding area takes the rows, null where none is set
     */
    public ColumnRow getFixCell() {
        return fixCell == null ? null : ColumnRow.valueOf(fixCell);
    }

    /**
     * @return how many rows one click adds
     */
    public int getCount() {
        return count;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        // The client gets both settings with the base configuration.
        jo.put("fixCell", fixCell);
        jo.put("count", count);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "AppendRowAttr".equals(reader.getTagName())) {
            // Read only from the AppendRowAttr child. A missing fixCell stays null and a missing
            // count reads as 1.
            fixCell = reader.getAttrAsString("fixCell", null);
            count = reader.getAttrAsInt("count", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is always written, even while fixCell is null.
        writer.startTAG("AppendRowAttr").attr("fixCell", fixCell).attr("count", count).end();
    }

    public boolean equals(Object obj) {
        // Equal only to another AppendRowButton with equal base settings, fixCell and count.
        return obj instanceof AppendRowButton && super.equals(obj)
                && ComparatorUtils.equals(fixCell, ((AppendRowButton) obj).fixCell) && count == ((AppendRowButton) obj).count;
    }
}
