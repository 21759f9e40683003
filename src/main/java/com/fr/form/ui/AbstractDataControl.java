/*
 * Base for data-bound widgets that hold an optional preset value, a WidgetValue, and route it
 * through dependency lookup, cloning, XML and default-value evaluation. A null widgetValue means
 * no preset: dependence returns an empty array and writeXML writes nothing, until
 * getDataBindDefaultValue creates an empty one.
 */
package com.fr.form.ui;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 属性控件基类
 */
public abstract class AbstractDataControl extends Widget implements DataControl {
    /**
     * 预设值
     */
    protected WidgetValue widgetValue;

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    @Override
    public boolean isEditor() {
        return false;
    }

    /**
     * 获取其控件计算公式依赖的控件
     *
     * @param cp 计算属性
     * @return: 依赖的控件名数组
     */
    public String[] dependence(CalculatorProvider cp) {
        WidgetValue wv = this.getWidgetValue();
        // No preset value means no dependent widgets, so an empty array is returned rather than
        // null.
        return wv == null ? new String[0] : wv.dependence(cp);
    }

    /**
     * 克隆对象
     *
     * @return 该对象的副本
     * @throws CloneNotSupportedException 如果有字段的值无法拷贝
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractDataControl abstractDataControl = (AbstractDataControl) super.clone();
        if (widgetValue != null) {
            // Deep copy, so editing the clone's preset value leaves the original's alone.
            abstractDataControl.widgetValue = (WidgetValue) this.widgetValue.clone();
        }
        return abstractDataControl;
    }

    /**
     * 读取该控件对应的xml
     *
     * @param reader 该节点的XMLableReader
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Each widgetValue node replaces the preset with a freshly read one; other child tags
            // are left to the superclass.
            if ("widgetValue".equals(tagName)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            }
        }
    }

    /**
     * 将该控件输出为xml
     *
     * @param writer 写xml的流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public String getFormatText() {
        return "";
    }

    /**
     * 获取控件的默认值
     * @param calculator 计算器
     * @return 控件默认值
     */
    public String getDataBindDefaultValue(Calculator calculator) {
        if (widgetValue == null) {
            // Side effect: the widget now holds an empty WidgetValue, which writeXML will output
            // from then on.
            setWidgetValue(new WidgetValue());
        }

        // Evaluates the preset with this widget's name and a fresh empty JSON object; a null
        // result gives null, anything else its toString.
        Object defaultValue = getWidgetValue().createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName()), calculator, JSONObject.create());
        return defaultValue !=null ? defaultValue.toString(): null;
    }
}
