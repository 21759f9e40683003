package com.fr.web.output.json.cell;

import com.fr.base.Style;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;

/**
 * Puts the cell's style as CSS: "style" its font, alignment and padding, "border" its borders.
 */
public class CellStyleBuildAction extends AbstractCellBuildAction {

    @Override
    public void buildDataTo(NodeVisitor nv, JSONObject box) throws JSONException {
        // No style means the default style, as in the HTML writer, so both outputs style such
        // cells alike.
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        box.put("style", new JSONObject(style.getContentStyleCssMap()));
        box.put("border", new JSONObject(style.getBorderStyleCssMap()));
    }
}
