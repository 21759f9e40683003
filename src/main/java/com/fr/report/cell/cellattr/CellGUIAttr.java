package com.fr.report.cell.cellattr;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * How a cell is shown: whether its content and background are shown in preview and in print, as
 * text, HTML, an image or a download, its tooltip, and how its row or column adjusts to it.
 */
public class CellGUIAttr implements XMLable {

    /** The attribute of a cell that sets none. */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    public static final String XML_TAG = "CellGUIAttr";

    /** 0: nothing adjusts, 1: the row height adjusts, 2: the column width adjusts, 3: as the sheet says. */
    private int adjustMode = 3;
    private String tooltipText;
    private String fileName;
    private boolean previewContent = true;
    private boolean printContent = true;
    private boolean previewBackground = true;
    private boolean printBackground = true;
    private boolean printZeroValue = true;
    private boolean showAsImage;
    private boolean showAsHTML;
    private boolean showAsDownload;

    public int getAdjustMode() {
        return adjustMode;
    }

    /**
     * @return true where the column keeps the cell's whole width under the sheet's shrink mode
     * (2: the columns fit their content)
     */
    public boolean needFitWidth(int shrinkMode) {
        // && binds before ||. Mode 2 always fits, mode 3 fits only when shrinkMode is 2, and modes
        // 0 and 1 never fit. For example, adjustMode 3 with needFitWidth(2) gives true.
        return adjustMode == 2 || adjustMode == 3 && shrinkMode == 2;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public boolean isPrintZeroValue() {
        return printZeroValue;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing "adjustMode" keeps the current mode. The other attributes reset to the
            // field defaults: true for showing and printing, false for the show-as flags.
            adjustMode = reader.getAttrAsInt("adjustMode", adjustMode);
            tooltipText = reader.getAttrAsString("tooltip", null);
            fileName = reader.getAttrAsString("fileName", null);
            previewContent = reader.getAttrAsBoolean("previewContent", true);
            printContent = reader.getAttrAsBoolean("printContent", true);
            previewBackground = reader.getAttrAsBoolean("previewBackground", true);
            printBackground = reader.getAttrAsBoolean("printBackground", true);
            printZeroValue = reader.getAttrAsBoolean("printZeroValue", true);
            showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Every flag is written, defaults included.
        writer.attr("adjustMode", adjustMode).attr("tooltip", tooltipText).attr("fileName", fileName)
                .attr("previewContent", previewContent).attr("printContent", printContent)
                .attr("previewBackground", previewBackground).attr("printBackground", printBackground)
                .attr("printZeroValue", printZeroValue).attr("showAsImage", showAsImage)
                .attr("showAsHTML", showAsHTML).attr("showAsDownload", showAsDownload);
    }

    public Object clone() throws CloneNotSupportedException {
        // Every field is a primitive or a String, so the copy shares nothing that can change.
        return super.clone();
    }

    private Object[] fields() {
        // Every field takes part in equals and hashCode, so a new field belongs here too.
        return new Object[]{adjustMode, tooltipText, fileName, previewContent, printContent, previewBackground,
                printBackground, printZeroValue, showAsImage, showAsHTML, showAsDownload};
    }

    public boolean equals(Object obj) {
        return obj instanceof CellGUIAttr && Arrays.equals(fields(), ((CellGUIAttr) obj).fields());
    }

    public int hashCode() {
        return AssistUtils.hashCode(fields());
    }
}
