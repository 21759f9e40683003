package com.fr.form.ui.container;

import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A widget that lays out other widgets, each a "Widget" element with its class and its bound in
 * the layout as designed:
 * <pre>
 * &lt;Widget class=".." x=".." y=".." width=".." height=".."&gt;..&lt;/Widget&gt;
 * </pre>
 */
public abstract class WLayout extends Widget {

    /**
     * widgets and bounds are parallel: bounds.get(i) is the bound of widget i. They are always
     * added and copied together.
     */
    private List<Widget> widgets = new ArrayList<Widget>();
    private List<Rectangle> bounds = new ArrayList<Rectangle>();

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[]{AFTERINIT};
    }

    public int getWidgetCount() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    /**
     * @return the bound of the widget at the index in this layout, as designed
     */
    public Rectangle getBounds(int index) {
        // This is the stored rectangle itself, so changing it changes the layout's bound.
        return bounds.get(index);
    }

    /**
     * Names are matched in any letter case, as the page sends them upper-cased.
     *
     * @return the widget of the name in this layout or in a layout inside it, null where there is none
     */
    public Widget getWidget(String name) {
        for (Widget widget : widgets) {
            // A widget's own name is checked before the layouts inside it. The first match in
            // order wins, and a null name finds nothing.
            if (widget.getWidgetName() != null && widget.getWidgetName().equalsIgnoreCase(name)) {
                return widget;
            }
            if (widget instanceof WLayout) {
                Widget found = ((WLayout) widget).getWidget(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows or hides the widget of this layout and puts into the json what the page changes for it.
     *
     * @param para the paper width and height ("_PAPERWIDTH", "_PAPERHEIGHT") the form is laid out in
     */
    public abstract void setCompVisible(Widget widget, JSONObject json, boolean visible, Form form, Map para) throws JSONException;

    /**
     * The copy lays out copies of the widgets, in the same bounds.
     */
    public Object clone() throws CloneNotSupportedException {
        WLayout cloned = (WLayout) super.clone();
        // super.clone shares both lists, so the copy gets new ones. It also gets new Rectangles,
        // so changing one layout leaves the other alone.
        cloned.widgets = new ArrayList<Widget>();
        cloned.bounds = new ArrayList<Rectangle>();
        for (int i = 0; i < widgets.size(); i++) {
            cloned.widgets.add((Widget) widgets.get(i).clone());
            cloned.bounds.add(new Rectangle(bounds.get(i)));
        }
        return cloned;
    }

    public void readXML(XMLableReader reader) {
        // The widget's own settings are read first. Then each "Widget" child element becomes one
        // laid-out widget.
        super.readXML(reader);
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // The bound comes from the element's attributes. A missing attribute gives 0.
            Rectangle bound = new Rectangle(reader.getAttrAsInt("x", 0), reader.getAttrAsInt("y", 0),
                    reader.getAttrAsInt("width", 0), reader.getAttrAsInt("height", 0));
            Widget widget = WidgetXmlUtils.readWidget(reader);
            // A widget that can't be read is dropped together with its bound, so the two lists
            // stay aligned.
            if (widget != null) {
                widgets.add(widget);
                bounds.add(bound);
            }
        }
    }

    /**
     * Writes each widget of the layout as readXML reads it: a "Widget" element with its bounds.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < widgets.size(); i++) {
            Rectangle bound = bounds.get(i);
            // The class attribute names the widget's class, so the element can be read back as the
            // right type.
            writer.startTAG(XML_TAG).attr("x", bound.x).attr("y", bound.y).attr("width", bound.width)
                    .attr("height", bound.height).classAttr(widgets.get(i).getClass());
            widgets.get(i).writeXML(writer);
            writer.end();
        }
    }
}
