/*
 * A placeholder widget that refers to a predefined widget by name and resolves it when first
 * needed. createWidget asks the widget manager for the named config, clones it and builds a
 * widget. It then copies this placeholder's name, enabled, visible and privilege settings onto
 * that widget and caches it. getXType, isEditor, createJSONConfig and createListeners all delegate
 * to the resolved widget. Only the name goes to XML, as a Name text node.
 */
package com.fr.form.ui;

import com.fr.form.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 *  按名称引用预定义控件，使用时还原成对应的Widget对象。
 */
public class NameWidget extends Widget implements XMLable {
    private String name;

    public NameWidget() {

    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Cached result of createWidget and not serialized. It is never cleared, so calling setName
     * after the first resolution does not rebuild the widget.
     */
    private transient Widget _widget;


    public Widget createWidget() {
        // Any failure, including an unknown name, surfaces as a RuntimeException that keeps the
        // original message and cause.
        WidgetManagerProvider widgetManager = WidgetManager.getProviderInstance();

        if (_widget == null) {
            try {
                WidgetConfig cfg = getClonedWidgetConfig(widgetManager, name);
                _widget = cfg.toWidget();
                copyProperty(_widget);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        return _widget;
    }

    public static WidgetConfig getClonedWidgetConfig(WidgetManagerProvider widgetManager, String name)
            throws Exception {
        // An unknown name raises a checked exception whose message includes the name. Otherwise a
        // clone is returned, so building a widget never changes the manager's stored config.
        WidgetConfig wcfg = widgetManager.getWidgetConfig(name);
        if (wcfg == null) {
            throw new Exception("No such widget with name \"" + name + "\".");
        } else {
            return (WidgetConfig)wcfg.clone();
        }
    }

    private void copyProperty(Widget widget) {
        widget.setWidgetName(this.widgetName);
        // Both flags are stored inverted here, so they are flipped when copied.
        widget.setEnabled(!this.disabled);
        widget.setVisible(!this.invisible);
        widget.setWidgetPrivilegeControl(this.getWidgetPrivilegeControl());
    }

    public boolean equals(Object obj) {
        // Beyond the parent state, only the referenced name is compared; the cached widget is
        // ignored.
        return super.equals(obj) &&
                obj instanceof NameWidget &&
                ComparatorUtils.equals(this.name, ((NameWidget) obj).name);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getXType() {
        // Triggers resolution, so this throws at run time if the name is unknown.
        return this.createWidget().getXType();
    }

    public boolean isEditor() {
        return this.createWidget().isEditor();
    }

    public String[] supportedEvents() {
        // The placeholder declares no events of its own.
        return new String[] {};
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator,
                                       NodeVisitor visitor) throws JSONException {
        return this.createWidget().createJSONConfig(repository, calculator, visitor);
    }

    public Listener[] createListeners(Repository repository) {
        return this.createWidget().createListeners(repository);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only the Name tag is handled here; a null element value keeps the current name.
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            String name = reader.getElementValue();
            if (name != null) {
                this.name = name;
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The name is written as element text, matching what readXML expects.
        writer.startTAG("Name").textNode(this.name).end();
    }

    public String toString() {
        return "Widget[" + this.name + "]";
    }
}
