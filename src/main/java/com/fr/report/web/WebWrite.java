package com.fr.report.web;

import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The web settings of a write page: its listeners and toolbars, the colour of the selected cell,
 * whether leaving a changed page asks first, whether values are stashed as they are filled in,
 * whether the editors show before a cell is clicked and whether the report stands at the left.
 * {@code <WebWrite selectedColor="-16776961" unloadCheck="true" isAutoStash="false"
 * isShowWidgets="false" isViewAtLeft="true">..listeners, ToolBars..</WebWrite>}
 */
public class WebWrite extends WebContent {

    public static final String XML_TAG = "WebWrite";

    /**
     * Null where no colour is set; writeXML then leaves the selectedColor attribute out.
     */
    private Color selectedColor;
    private boolean unloadCheck = true;
    private boolean autoStash;
    private boolean showWidgets;
    private boolean viewAtLeft = true;

    public Color getSelectedColor() {
        return selectedColor;
    }

    /**
     * @return the colour of the selected cell as CSS, "" where none is set
     */
    public String getColor() {
        return StableUtils.javaColorToCSSColor(selectedColor);
    }

    public boolean isUnloadCheck() {
        return unloadCheck;
    }

    public boolean isAutoStash() {
        return autoStash;
    }

    public boolean isShowWidgets() {
        return showWidgets;
    }

    public boolean isViewAtLeft() {
        return viewAtLeft;
    }

    public void readXML(XMLableReader reader) {
        // The base reads listeners and toolbars first; this class takes its attributes only on the
        // attribute pass.
        super.readXML(reader);
        if (reader.isAttr()) {
            // Each default matches its field's initialiser, so a missing attribute reads as a new
            // object would have it.
            selectedColor = reader.getAttrAsColor("selectedColor", null);
            unloadCheck = reader.getAttrAsBoolean("unloadCheck", true);
            autoStash = reader.getAttrAsBoolean("isAutoStash", false);
            showWidgets = reader.getAttrAsBoolean("isShowWidgets", false);
            viewAtLeft = reader.getAttrAsBoolean("isViewAtLeft", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (selectedColor != null) {
            // Written as the packed ARGB int of getRGB, e.g. -16776961 for opaque blue.
            writer.attr("selectedColor", selectedColor.getRGB());
        }
        writer.attr("unloadCheck", unloadCheck).attr("isAutoStash", autoStash)
                .attr("isShowWidgets", showWidgets).attr("isViewAtLeft", viewAtLeft);
        // Own attributes go first, before the base writes its child elements, as attributes must
        // precede children.
        super.writeXML(writer);
    }
}
