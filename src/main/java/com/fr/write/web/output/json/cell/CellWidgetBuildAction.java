package com.fr.write.web.output.json.cell;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.web.output.json.cell.AbstractCellBuildAction;

/**
 * Puts the config of the cell's fill-in widget under "widget"; nothing where the cell has none.
 */
public class CellWidgetBuildAction extends AbstractCellBuildAction {

    @Override
    public void buildDataTo(NodeVisitor nv, JSONObject box) throws JSONException {
        Widget widget = CellStateBuildAction.widgetOf(cell);
        // A cell with no widget gets no "widget" key at all, not a null one.
        if (widget == null) {
            return;
        }
        // Each cell's config is made with a calculator of its own.
        box.put("widget", widget.createJSONConfig(repository, Calculator.createCalculator(), nv));
    }
}
