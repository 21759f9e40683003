package com.fr.write.web.output.json.cell;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.stable.core.NodeVisitor;
import com.fr.web.output.json.cell.AbstractCellBuildAction;

/**
 * Puts whether the cell can be filled in: "editable" where it has a widget that is visible and
 * enabled, "visible" where its widget shows (a cell with no widget shows its value).
 */
public class CellStateBuildAction extends AbstractCellBuildAction {

    @Override
    public void buildDataTo(NodeVisitor nv, JSONObject box) throws JSONException {
        Widget widget = widgetOf(cell);
        // A hidden or disabled widget leaves the cell not editable.
        box.put("editable", widget != null && widget.isVisible() && widget.isEnabled());
        // A cell with no widget is visible but never editable.
        box.put("visible", widget == null || widget.isVisible());
    }

    /**
     * @return the fill-in widget of the cell, null where it has none
     */
    static Widget widgetOf(CellElement cell) {
        // Only a WidgetAttrElem can carry a widget; any other cell has none.
        return cell instanceof WidgetAttrElem ? ((WidgetAttrElem) cell).getWidget() : null;
    }
}
