package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.base.PaperSetting;
import com.fr.general.Background;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The page settings of a report, written as
 * {@code <ReportSettings headerHeight=".." footerHeight=".." horizontalCenter=".." verticalCenter=".."
 * pageOrder=".." printBackground=".." exportBackground=".." shrinkToFitMode=".."><PaperSetting ../><Background ../></ReportSettings>}.
 */
public class ReportSettings implements ReportSettingsProvider, XMLable {

    /** The settings of a report that sets none. */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    /**
     * Never null as built; readXML replaces it only when a PaperSetting child is read.
     */
    private PaperSetting paperSetting = new PaperSetting();
    private UNIT headerHeight = UNIT.ZERO;
    private UNIT footerHeight = UNIT.ZERO;
    private boolean horizontalCenterOnPage;
    private boolean verticalCenterOnPage;
    private int pageOrder;
    /**
     * Null where the report sets no background.
     */
    private Background background;
    private boolean printBackground;
    /**
     * Backgrounds are exported unless the attribute says false. Printing them needs
     * printBackground set.
     */
    private boolean exportBackground = true;
    private int shrinkToFitMode;

    public PaperSetting getPaperSetting() {
        return paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public Background getBackground() {
        return background;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public boolean isExportBackground() {
        return exportBackground;
    }

    /**
     * @return 0: sizes stay, 1: rows grow to their cells, 2: columns grow to their cells
     */
    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The heights are held in the file as FU longs, and a missing one reads as 0.
            headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0));
            footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0));
            horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenter", false);
            verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenter", false);
            // Every default here matches the field's own, so a file without these attributes gives
            // the same values as new ReportSettings().
            pageOrder = reader.getAttrAsInt("pageOrder", 0);
            printBackground = reader.getAttrAsBoolean("printBackground", false);
            exportBackground = reader.getAttrAsBoolean("exportBackground", true);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
        } else if (reader.isChildNode() && "PaperSetting".equals(reader.getTagName())) {
            paperSetting = (PaperSetting) reader.readXMLObject(new PaperSetting());
        } else if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The heights are written as FU longs, the form readXML reads back. All attributes must be
        // written before the first child tag.
        writer.attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU())
                .attr("horizontalCenter", horizontalCenterOnPage).attr("verticalCenter", verticalCenterOnPage)
                .attr("pageOrder", pageOrder).attr("printBackground", printBackground)
                .attr("exportBackground", exportBackground).attr("shrinkToFitMode", shrinkToFitMode);
        // The PaperSetting child is always written, since the field is never null after
        // construction.
        writer.startTAG("PaperSetting");
        paperSetting.writeXML(writer);
        writer.end();
        BaseXMLUtils.writeBackground(writer, background);
    }

    public Object clone() throws CloneNotSupportedException {
        ReportSettings cloned = (ReportSettings) super.clone();
        // Only paperSetting is copied; the background and the height units stay shared with the
        // original.
        cloned.paperSetting = (PaperSetting) paperSetting.clone();
        return cloned;
    }
}
