package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * The bridge of a cell's widget: its config is the widget's own.
 */
public class WidgetBridge implements Bridge {

    protected Widget widget;

    protected WidgetBridge(Widget widget) {
        this.widget = widget;
    }

    /**
     * @return the bridge that fits the widget: a field editor's also tells its verify rules
     */
    public static WidgetBridge create(Widget widget) {
        return widget instanceof FieldEditor ? new FieldEditorBridge((FieldEditor) widget) : new WidgetBridge(widget);
    }

    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject config) throws JSONException {
        // A null widget puts nothing into the config.
        if (widget == null) {
            return;
        }
        // Where no calculator is given, a new one is made so that the widget's config can still be
        // built.
        Calculator c = calculator == null ? Calculator.createCalculator() : calculator;
        JSONObject widgetConfig = widget.createJSONConfig(repository, c, new NodeVisitor());
        // The widget's keys are copied into the given object, so a key already there is
        // overwritten.
        for (Iterator it = widgetConfig.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            config.put(key, widgetConfig.get(key));
        }
    }
}
