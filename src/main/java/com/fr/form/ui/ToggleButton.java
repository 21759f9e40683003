/*
 * Two-state button widget that holds a WidgetValue for its state and a font size. The value is
 * persisted under the widgetValue, text or databinding tags that other data controls also use.
 * fontSize is stored only when it differs from DEFAULT_FONT_SIZE and is sent to the client in the
 * JSON config.
 */
package com.fr.form.ui;

import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ToggleButton extends Button implements DataControl {
    private WidgetValue widgetValue;

    protected int fontSize = DEFAULT_FONT_SIZE;

    @Override
    public String getXType() {
        return "togglebutton";
    }

    public int[] getValueType() {
        return new int[]{5, 3, 2};
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", "statechange"};
    }

    /**
     * Returns an empty string whatever value is passed.
     */
    public Object value2Config(Object value, Repository repo) {
        return "";
    }

    public void createValueResult(DataControl self, Calculator calculator, JSONObject jo, JSONObject dataParas) {
        // Passes this button, not self, to the shared WidgetValue helper.
        WidgetValue.createWidgetValueResult(this, calculator, jo, dataParas);
    }

    public String getDataBindDefaultValue(Calculator calculator) {
        // An empty WidgetValue is created first so evaluation never sees null; a null result is
        // returned as null, not as an empty string.
        if (widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }
        Object tempWidgetValue = getWidgetValue().createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName()), calculator, JSONObject.create());

        return tempWidgetValue != null ? tempWidgetValue.toString() : null;
    }

    public JSONObject createJSONConfig(Repository repo, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, cal, visitor);
        jo.put("fontSize", fontSize);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Each value tag replaces the current widgetValue, so the last one read is kept.
            if ("widgetValue".equals(tagName)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) {
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            } else if (ComparatorUtils.equals(reader.getTagName(), "fontSize")) {
                // A non-numeric element value makes Integer.parseInt throw NumberFormatException
                // out of readXML.
                fontSize = Integer.parseInt(reader.getElementValue());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null widgetValue writes nothing, so the button reads back with no value.
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
        // When the tag is absent on reading, fontSize keeps DEFAULT_FONT_SIZE from the field
        // initializer.
        if (fontSize != DEFAULT_FONT_SIZE) {
            writer.startTAG("fontSize").textNode(fontSize + "").end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // widgetValue is compared by identity, so two buttons are equal only if they share the
        // same WidgetValue instance or both have none.
        return super.equals(obj) && (obj instanceof ToggleButton) && ((ToggleButton) obj).widgetValue == widgetValue;
    }

    @Override
    public int hashCode() {
        // A null widgetValue contributes 0; for example, a WidgetValue hashing to 2 adds 164 to
        // the superclass hash.
        return super.hashCode() + 82 * (widgetValue == null ? 0 : widgetValue.hashCode());
    }

    public String[] dependence(CalculatorProvider cal) {
        WidgetValue widgetValue = this.getWidgetValue();

        return widgetValue == null ? new String[0] : widgetValue.dependence(cal);
    }

    public String getFormatText() {
        return "";
    }
}
