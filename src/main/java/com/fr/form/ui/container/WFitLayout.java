package com.fr.form.ui.container;

import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Map;

/**
 * A layout that fits its shown widgets to the paper: one under the other in the order they are
 * designed, each as wide as the paper, the paper's height shared out by their designed heights.
 */
public class WFitLayout extends WLayout {

    public String getXType() {
        return "fit";
    }

    /**
     * Lays the shown widgets out again in the paper; "items" gets the name of each widget, whether
     * it is hidden and, for a shown one, its new bound.
     */
    public void setCompVisible(Widget widget, JSONObject json, boolean visible, Form form, Map para) throws JSONException {
        // Visibility is set first, so the sums below count the widget in its new state.
        widget.setVisible(visible);
        // para must hold both sizes as Numbers, or this throws.
        int paperWidth = ((Number) para.get("_PAPERWIDTH")).intValue();
        int paperHeight = ((Number) para.get("_PAPERHEIGHT")).intValue();
        int shownHeight = 0;
        int lastShown = -1;
        for (int i = 0; i < getWidgetCount(); i++) {
            if (getWidget(i).isVisible()) {
                shownHeight += getBounds(i).height;
                lastShown = i;
            }
        }
        JSONArray items = new JSONArray();
        int y = 0;
        for (int i = 0; i < getWidgetCount(); i++) {
            Widget child = getWidget(i);
            // Hidden widgets are listed too, with only their name and the invisible flag.
            JSONObject item = JSONObject.create().put("invisible", !child.isVisible());
            if (child.getWidgetName() != null) {
                item.put("widgetName", child.getWidgetName().toUpperCase());
            }
            if (child.isVisible()) {
                // the last shown widget takes what is left, so the rounding leaves no gap
                int height = i == lastShown ? paperHeight - y
                        : (shownHeight == 0 ? 0 : getBounds(i).height * paperHeight / shownHeight);
                item.put("x", 0).put("y", y).put("width", paperWidth).put("height", height);
                y += height;
            }
            items.put(item);
        }
        json.put("items", items);
    }
}
