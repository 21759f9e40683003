package com.fr.write.web.output.json.cell;

import com.fr.base.Style;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.web.output.json.cell.AbstractCellBuildAction;

import java.util.Date;

/**
 * Puts the value of a fill-in cell: "value" the value itself, "text" the value as the cell's
 * format shows it.
 */
public class WriteCellValueBuildAction extends AbstractCellBuildAction {

    @Override
    public void buildDataTo(NodeVisitor nv, JSONObject box) throws JSONException {
        Object value = cell.getValue();
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            // null goes as an empty string, so "value" is always there for these kinds.
            box.put("value", value == null ? "" : value);
        } else if (value instanceof Date) {
            box.put("value", Style.valueToText(value, null));
        }
        // A cell with no style is shown with the format of the default style.
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        box.put("text", Style.valueToText(cell.getShowValue(), style.getFormat()));
    }
}
