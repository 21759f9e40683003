package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.ToolBar;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.ToolBarManager;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * The bridge of a tool bar of the page: its widgets, each by its own bridge.
 */
public class ToolBarManagerBridge implements Bridge {

    private ToolBarManager manager;

    public ToolBarManagerBridge(ToolBarManager manager) {
        this.manager = manager;
    }

    /**
     * @return true where the tool bar stands at the bottom of the page
     */
    public boolean isBottomPos() {
        return manager.isBottomPos();
    }

    /**
     * Puts the configs of the tool bar's widgets, in order, under "items".
     */
    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject config) throws JSONException {
        ToolBar toolBar = manager.getToolBar();
        JSONArray items = JSONArray.create();
        // A manager with no tool bar still sends "items", as an empty array.
        for (int i = 0; toolBar != null && i < toolBar.getWidgetSize(); i++) {
            JSONObject item = JSONObject.create();
            // Each widget goes through WidgetBridge.create, so a field editor gets its own bridge;
            // a null widget gives an empty item.
            WidgetBridge.create(toolBar.getWidget(i)).createJSONConfig(repository, calculator, item);
            items.put(item);
        }
        config.put("items", items);
    }
}
