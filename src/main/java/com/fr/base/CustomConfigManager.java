package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The customisable settings of customconfig.xml: screen scaling and the widening of exported
 * Excel rows and columns.
 */
public class CustomConfigManager extends XMLFileManager {

    private static CustomConfigManager instance;

    private boolean screenScaleEnabled = false;
    // what a point of row height and a pixel of column width are in POI's units: 1/20 of a point,
    // and 1/256 of a character about 7 pixels wide
    private int excelAdjustHeight = 20;
    private int excelAdjustWidth = 37;

    /**
     * @return the settings, read from their file on first use
     */
    public static synchronized CustomConfigManager getInstance() {
        // Made and read once under the class lock.
        if (instance == null) {
            instance = new CustomConfigManager();
            instance.readXMLFile();
        }
        return instance;
    }

    public String fileName() {
        return "customconfig.xml";
    }

    public boolean isScreenScaleEnabled() {
        return screenScaleEnabled;
    }

    public int getExcelAdjustHeight() {
        return excelAdjustHeight;
    }

    public int getExcelAdjustWidth() {
        return excelAdjustWidth;
    }

    public void readXML(XMLableReader reader) {
        // Only the "Attr" child counts. Each attribute missing from it goes back to its default.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            screenScaleEnabled = reader.getAttrAsBoolean("screenScaleEnabled", false);
            // These defaults must match the field values, or a missing file and a missing
            // attribute would differ. For example, a 15-point row is 15 × 20 = 300 units.
            excelAdjustHeight = reader.getAttrAsInt("excelAdjustHeight", 20);
            excelAdjustWidth = reader.getAttrAsInt("excelAdjustWidth", 37);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomConfig");
        writer.startTAG("Attr").attr("screenScaleEnabled", screenScaleEnabled)
                .attr("excelAdjustHeight", excelAdjustHeight).attr("excelAdjustWidth", excelAdjustWidth).end();
        writer.end();
    }
}
