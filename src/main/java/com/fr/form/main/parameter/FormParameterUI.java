package com.fr.form.main.parameter;

import com.fr.base.parameter.ParameterUI;
import com.fr.form.FormProvider;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter panel laid out as a form: the widgets the user gives the parameters with, each a
 * "Widget" element with its class.
 */
public class FormParameterUI implements ParameterUI, FormProvider {

    /**
     * Kept in the order read, which is also the order written and sent to the page.
     */
    private List<Widget> widgets = new ArrayList<Widget>();

    public FormProvider convert() {
        return this;
    }

    /**
     * Names are matched in any letter case, as the page sends them upper-cased.
     */
    public Widget getWidgetByName(String name) {
        for (Widget widget : widgets) {
            // Only the panel's own widgets are searched, and the first match in their order wins.
            if (widget.getWidgetName() != null && widget.getWidgetName().equalsIgnoreCase(name)) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Puts the panel's widgets, as configured for the page, under "parameters".
     */
    public void executeMobileParaWidgets(Repository repository, JSONObject jo) throws JSONException {
        JSONArray array = new JSONArray();
        // A new calculator on each call, not one the caller gives.
        Calculator calculator = Calculator.createCalculator();
        for (Widget widget : widgets) {
            array.put(widget.createJSONConfig(repository, calculator, null));
        }
        jo.put("parameters", array);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            Widget widget = WidgetXmlUtils.readWidget(reader);
            // A widget that readWidget gives back as null is left out.
            if (widget != null) {
                widgets.add(widget);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Widget widget : widgets) {
            WidgetXmlUtils.writeXMLWidget(writer, widget, null);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FormParameterUI cloned = (FormParameterUI) super.clone();
        // The copy has its own list of copied widgets, so changing one panel leaves the other
        // alone.
        cloned.widgets = new ArrayList<Widget>();
        for (Widget widget : widgets) {
            cloned.widgets.add((Widget) widget.clone());
        }
        return cloned;
    }
}
