package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.Color;

/**
 * The border of a widget: its line (numbered as a cell border's, 0 for none), colour and corner
 * radius, and the background inside it. In XML:
 * {@code <Border border="1" color="-16777216" borderRadius="0"><Background ../></Border>}.
 */
public class LayoutBorderStyle implements XMLable {

    /**
     * 0 means no line, which is also the default when reading.
     */
    private int border;
    /**
     * Black by default, the same default as readXML uses for a missing colour.
     */
    private Color color = Color.BLACK;
    private int borderRadius;
    private Background background;

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Puts the border into the widget's JSON: {"borderStyle": {"border", "color", "borderRadius"}}
     * and, where it has one, its background as "background".
     */
    public void createJSONConfig(Repository repository, JSONObject jo) throws JSONException {
        // The colour is sent as CSS text; the border and radius are sent as their numbers.
        JSONObject style = JSONObject.create().put("border", border).put("color", StableUtils.javaColorToCSSColor(color))
                .put("borderRadius", borderRadius);
        if (background != null) {
            // Left out where there is no background.
            style.put("background", BaseHTMLWriterUtils.jsonBackground(background, repository));
        }
        jo.put("borderStyle", style);
    }

    public void readXML(XMLableReader reader) {
        // All three attributes are set whenever attributes are read, so a missing one resets to
        // its default of 0 or black.
        if (reader.isAttr()) {
            border = reader.getAttrAsInt("border", 0);
            // The colour is the int from Color.getRGB, alpha in the top byte. Opaque black is
            // 0xFF000000, that is -16777216.
            color = reader.getAttrAsColor("color", Color.BLACK);
            borderRadius = reader.getAttrAsInt("borderRadius", 0);
        } else if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            // Replaces any background held before.
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The order and names must match the attributes readXML reads.
        writer.startTAG("Border").attr("border", border).attr("color", color.getRGB()).attr("borderRadius", borderRadius);
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        LayoutBorderStyle cloned = (LayoutBorderStyle) super.clone();
        // The copy gets its own background. Color is immutable, so sharing it is enough.
        cloned.background = background == null ? null : (Background) background.clone();
        return cloned;
    }
}
