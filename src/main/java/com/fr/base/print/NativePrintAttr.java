/*
 * Holds the settings for printing a report through the native print path: printer, copies, page
 * range, paper, orientation, margins and scaling. Values start from the field initializers and the
 * constructor, and change through the setters. They round-trip through writeXML and readXML, which
 * the XMLable reader and writer drive one element at a time. The written element carries the
 * scalar settings as attributes and nests an optional PaperSize element, plus a PrintMargin
 * wrapper around the margin's own element. clone gives the copy its own paper size and margin, and
 * equals and hashCode cover every field.
 */
package com.fr.base.print;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 报表打印 原生 打印属性
 */
public class NativePrintAttr implements XMLable, Cloneable{

    public static final String XML_TAG = "NativePrintAttr";
    /**
     *  页数范围类型
     */
    public enum PageType {
        /**所有页*/
        ALL_PAGES(0),
        /**当前页*/
        CURRENT_PAGE(1),
        /**指定页*/
        SPECIFIED_PAGES(2),
        /**奇数页*/
        ODD_PAGES(3),
        /**偶数页*/
        EVEN_PAGES(4);
        /**
         * Explicit number written to and read from XML, independent of ordinal(), so each
         * constant's value must stay unique and unchanged for saved files to parse back to the
         * same constant.
         */
        private int index;

        PageType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Linear search over all constants for a matching index; an unmatched number falls back to
         * ALL_PAGES, e.g. parse(2) gives SPECIFIED_PAGES while parse(7) or parse(-1) gives
         * ALL_PAGES, so the result is never null.
         */
        public static PageType parse(int typeNumber) {
            PageType[] pageTypes = PageType.values();
            for (PageType pt : pageTypes) {
                if (pt.getIndex() == typeNumber) {
                    return pt;
                }
            }
            return ALL_PAGES;
        }
    }

    private boolean showDialog = false;

    private String printerName = "";

    private int copy = 1;

    private PageType pageType = PageType.ALL_PAGES;

    private String area = "";

    private boolean inheritPagePaperSetting = true;

    private PaperSize paperSize;

    private boolean inheritPageLayoutSetting = true;

    private int orientation;

    private boolean inheritPageMarginSetting = true;

    /**
     * Declared as PrintMargin so it can be written and read as XML; setMargin copies values into
     * this instance instead of replacing it.
     */
    private PrintMargin margin;

    private boolean fitPaperSize = true;

    /**缩放比例*/
    private int scalePercent = 100;

    /**
     * Creates the paper size and margin eagerly, so readXML can fill the margin in place and
     * getMargin returns a usable object before any XML is read.
     */
    public NativePrintAttr() {
        this.paperSize = new PaperSize();
        this.margin = new PrintMargin();
    }

    public String getPrinterName() {
        return this.printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public int getCopy() {
        return copy;
    }

    public void setCopy(int copy) {
        this.copy = copy;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isInheritPagePaperSetting() {
        return inheritPagePaperSetting;
    }

    public void setInheritPagePaperSetting(boolean inheritPagePaperSetting) {
        this.inheritPagePaperSetting = inheritPagePaperSetting;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    /**
     * Stores the reference as given, so later changes to the passed object show through here; with
     * null, writeXML skips the PaperSize element and hashCode counts it as 0.
     */
    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public boolean isInheritPageLayoutSetting() {
        return inheritPageLayoutSetting;
    }

    public void setInheritPageLayoutSetting(boolean inheritPageLayoutSetting) {
        this.inheritPageLayoutSetting = inheritPageLayoutSetting;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isInheritPageMarginSetting() {
        return inheritPageMarginSetting;
    }

    public void setInheritPageMarginSetting(boolean inheritPageMarginSetting) {
        this.inheritPageMarginSetting = inheritPageMarginSetting;
    }

    public Margin getMargin() {
        return this.margin;
    }

    /**
     * Copies the four sides into the existing margin via PrintMargin.update rather than keeping
     * the argument, so references obtained earlier from getMargin stay current; a null argument
     * throws NullPointerException inside update.
     */
    public void setMargin(Margin margin) {
        this.margin.update(margin);
    }

    public boolean isFitPaperSize() {
        return fitPaperSize;
    }

    public void setFitPaperSize(boolean fitPaperSize) {
        this.fitPaperSize = fitPaperSize;
    }

    public int getScalePercent() {
        return this.scalePercent;
    }

    public void setScalePercent(int scale) {
        this.scalePercent = scale;
    }

    /**
     * 获取页数范围类型
     *
     * @return 页数范围类型
     */
    public PageType getPageType() {
        return pageType;
    }

    /**
     * 设置页数范围类型
     *
     * @param pageType 页数范围类型
     */
    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    /**
     * Called once per child node. The NativePrintAttr node supplies every scalar attribute, with
     * defaults matching the field initializers (copy 1, pageType 0, orientation 0, scalePercent
     * 100, showDialog false, the other flags true). A missing attribute therefore resets that
     * field instead of keeping its current value.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                this.showDialog = reader.getAttrAsBoolean("showDialog", false);
                this.printerName = reader.getAttrAsString("printerName", "");
                this.copy = reader.getAttrAsInt("copy", 1);
                this.pageType = PageType.parse(reader.getAttrAsInt("pageType",
                        0));
                this.area = reader.getAttrAsString("area", "");
                this.inheritPagePaperSetting = reader.getAttrAsBoolean(
                        "inheritPagePaperSetting", true);
                this.inheritPageLayoutSetting = reader.getAttrAsBoolean(
                        "inheritPageLayoutSetting", true);
                this.orientation = reader.getAttrAsInt("orientation",
                        0);
                this.fitPaperSize = reader.getAttrAsBoolean("fitPaperSize",
                        true);
                this.scalePercent = reader.getAttrAsInt("scalePercent", 100);
                this.inheritPageMarginSetting = reader.getAttrAsBoolean(
                        "inheritPageMarginSetting", true);
            } else if ("PrintMargin".equals(tagName)) {
                // The PrintMargin wrapper is handed to the margin, whose own readXML looks for the
                // nested Margin element inside it.
                reader.readXMLObject(this.margin);
            } else if ("PaperSize".equals(tagName)) {
                // A fresh PaperSize replaces the current one before its sizes are set, so nothing
                // of the previous object survives, and a missing width or height becomes 0 FU.
                // When this element is absent, the field keeps the object made in the constructor.
                PaperSize ps = new PaperSize();
                this.setPaperSize(ps);
                ps.setWidth(FU.getInstance(reader.getAttrAsLong("width",
                        0)));
                ps.setHeight(FU.getInstance(reader.getAttrAsLong("height",
                        0)));

            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        XMLPrintWriter tmpwriter = writer.startTAG(XML_TAG)
                .attr("showDialog", this.showDialog)
                .attr("printerName", this.printerName)
                .attr("copy", this.copy)
                .attr("pageType", this.pageType.getIndex())
                .attr("area", this.area)
                .attr("inheritPagePaperSetting", this.inheritPagePaperSetting)
                .attr("inheritPageLayoutSetting", this.inheritPageLayoutSetting)
                .attr("orientation", this.orientation)
                .attr("inheritPageMarginSetting", this.inheritPageMarginSetting)
                .attr("fitPaperSize", this.fitPaperSize)
                .attr("scalePercent", this.scalePercent);
        PaperSize ps = this.getPaperSize();
        // Null and A4 paper sizes produce no PaperSize element, so reading such output leaves
        // paperSize at whatever the constructor created.
        if(ps != null && !ps.equals(PaperSize.PAPERSIZE_A4)) {
            tmpwriter.startTAG("PaperSize")
                    .attr("width", ps.getWidth().toFU())
                    .attr("height", ps.getHeight().toFU())
                    .end();
        }
        tmpwriter.startTAG("PrintMargin");
        this.margin.writeXML(tmpwriter);
        // The two end calls close PrintMargin and then NativePrintAttr; dropping either leaves an
        // element open in the writer.
        tmpwriter.end();
        tmpwriter.end();
    }

    /**
     * super.clone already copies every field, and the explicit assignments repeat that. paperSize
     * and margin are replaced by their own clones, so edits to the copy's paper or margin do not
     * reach this object.
     */
    public NativePrintAttr clone() throws CloneNotSupportedException {
        NativePrintAttr printAttr = (NativePrintAttr) super.clone();
        printAttr.showDialog = this.showDialog;
        printAttr.printerName = this.printerName;
        printAttr.copy = this.copy;
        printAttr.pageType = this.pageType;
        printAttr.area = this.area;
        printAttr.inheritPagePaperSetting = this.inheritPagePaperSetting;
        if (this.paperSize != null) {
            printAttr.paperSize = (PaperSize) this.paperSize.clone();
        }
        printAttr.inheritPageLayoutSetting = this.inheritPageLayoutSetting;
        printAttr.orientation = this.orientation;
        printAttr.inheritPageMarginSetting = this.inheritPageMarginSetting;
        if (this.margin != null) {
            printAttr.margin = this.margin.clone();
        }
        printAttr.fitPaperSize = this.fitPaperSize;
        printAttr.scalePercent = this.scalePercent;
        return printAttr;

    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares with the multiply-by-31 scheme; pageType
        // contributes its index and null references contribute 0.
        int hash = 17;
        hash = 31 * hash + copy;
        hash = 31 * hash + orientation;
        hash = 31 * hash + (showDialog ? 0 : 1);
        hash = 31 * hash + (inheritPagePaperSetting ? 1 : 0);
        hash = 31 * hash + (inheritPageLayoutSetting ? 1 : 0);
        hash = 31 * hash + (inheritPageMarginSetting ? 1 : 0);
        hash = 31 * hash + (fitPaperSize ? 1 : 0);
        hash = 31 * hash + scalePercent;
        hash = 31 * hash + (printerName != null ? printerName.hashCode() : 0);
        hash = 31 * hash + (pageType != null ? pageType.getIndex() : 0);
        hash = 31 * hash + (area != null ? area.hashCode() : 0);
        hash = 31 * hash + (paperSize != null ? paperSize.hashCode() : 0);
        hash = 31 * hash + (margin != null ? margin.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NativePrintAttr)) {
            return false;
        }
        NativePrintAttr ref = (NativePrintAttr) obj;
        // Primitives are compared directly; reference fields go through ComparatorUtils.equals
        // instead of calling equals on a field that may be null.
        return ref.copy == this.copy
                && ref.orientation == this.orientation
                && ref.showDialog == this.showDialog
                && ref.inheritPagePaperSetting == this.inheritPagePaperSetting
                && ref.inheritPageLayoutSetting == this.inheritPageLayoutSetting
                && ref.inheritPageMarginSetting == this.inheritPageMarginSetting
                && ref.fitPaperSize == this.fitPaperSize
                && ref.scalePercent == this.scalePercent
                && ComparatorUtils.equals(ref.printerName, this.printerName)
                && ComparatorUtils.equals(ref.pageType, this.pageType)
                && ComparatorUtils.equals(ref.area, this.area)
                && ComparatorUtils.equals(ref.paperSize, this.paperSize)
                && ComparatorUtils.equals(ref.margin, this.margin);
    }
}
