/*
 * Text widget built from a Parameter, using the parameter's name as its widget name and its value
 * as its widget value. It offers no events or value types and hands value echoing to WidgetValue.
 */
package com.fr.form.ui;

import com.fr.base.Parameter;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

/**
 * 由Parameter构造的文本控件，保存参数名与参数值
 */
public class EditorHolder extends AbstractDataControl {

    public EditorHolder() {
    }

    public EditorHolder(Parameter parameter) {
        setWidgetValue(new WidgetValue(parameter.getValue()));
        setWidgetName(parameter.getName());
    }

    /**
     * xType Gets the xType of the widget
     *
     * @return the xType of highControl
     */
    @Override
    public String getXType() {
        return "text";
    }

    @Override
    public String[] supportedEvents() {
        return new String[0];
    }

    /**
     * 数据的类型
     */
    public int[] getValueType() {
        return new int[0];
    }

    /**
     * 控件参数回显
     */
    public void createValueResult(DataControl dc, Calculator cal, JSONObject jo, JSONObject backParameter) {
        // The shared WidgetValue helper writes this widget's value into jo.
        WidgetValue.createWidgetValueResult(this, cal, jo, backParameter);
    }
}
