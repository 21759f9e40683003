/*
 * Chooses between the no-client and the native print settings and keeps both. printType selects
 * which child answers getMargin and isInheritPageMarginSetting, but both children are written and
 * read whatever the choice. The XML is a PrintSettings element carrying printType and valid. It
 * contains a NoClientPrintAttr wrapper and a NativePrintAttr wrapper, each enclosing the element
 * that child writes, and readXML hands each wrapper to the matching child.
 */
package com.fr.base.print;

import com.fr.base.Margin;
import com.fr.general.ComparatorUtils;
import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 报表打印设置 属性标记
 */
public class PrintSettingsAttrMark extends AbstractIOFileAttrMark {

    public static final String XML_TAG = "PrintSettings";
    /** 不使用插件 */
    public static final int NO_CLIENT_PRINT = 0;
    /** 使用原生插件 */
    public static final int NATIVE_PRINT = 1;

    /**
     * 报表打印属性类型
     */
    private int printType;

    /**
     * Written and read with the rest, defaulting to true; no other method in this class consults
     * it.
     */
    private boolean valid = true;

    private NoClientPrintAttr noClientPrintAttr;

    private NativePrintAttr nativePrintAttr;

    public PrintSettingsAttrMark() {
        this.printType = NO_CLIENT_PRINT;
        this.noClientPrintAttr = new NoClientPrintAttr();
        this.nativePrintAttr = new NativePrintAttr();
    }

    /**
     *
     * @return  报表打印属性类型
     */
    public int getPrintType() {
        return this.printType;
    }
    /**
     * 设置报表打印属性类型
     *
     * @param printType 报表打印属性类型
     */
    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public NoClientPrintAttr getNoClientPrintAttr() {
        return this.noClientPrintAttr;
    }

    public NativePrintAttr getNativePrintAttr() {
        return this.nativePrintAttr;
    }

    /**
     * Only printType 0 selects the no-client margin; 1 or any other stored number, e.g. 5, selects
     * the native one.
     */
    public Margin getMargin() {
        return this.printType == NO_CLIENT_PRINT
                ? this.noClientPrintAttr.getMargin()
                : this.nativePrintAttr.getMargin();
    }

    public boolean isInheritPageMarginSetting() {
        return this.printType == NO_CLIENT_PRINT
                ? this.noClientPrintAttr.isInheritPageMarginSetting()
                : this.nativePrintAttr.isInheritPageMarginSetting();
    }

    /**
     * 通过流 得到打印信息
     *
     * @param reader 读取流
     */
    public void readXML(XMLableReader reader) {
        // A missing printType means NO_CLIENT_PRINT and a missing valid means true. The value read
        // is not range-checked, so an unknown number is kept and later routes to the native
        // settings.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                this.printType = reader.getAttrAsInt("printType",
                        NO_CLIENT_PRINT);
                this.valid = reader.getAttrAsBoolean("valid", true);
            } else if (NoClientPrintAttr.XML_TAG.equals(tagName)) {
                reader.readXMLObject(this.noClientPrintAttr);
            } else if (NativePrintAttr.XML_TAG.equals(tagName)) {
                reader.readXMLObject(this.nativePrintAttr);
            }
        }
    }

    /**
     * 生成流 XML标签
     *
     * @param writer
     *            流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Wrapper element names match the children's own tags, so each child's element appears
        // inside a wrapper of the same name; readXML relies on this layout when delegating.
        writer.startTAG(XML_TAG).attr("printType", this.printType)
                .attr("valid", this.valid);
        writer.startTAG(NoClientPrintAttr.XML_TAG);
        this.noClientPrintAttr.writeXML(writer);
        writer.end();
        writer.startTAG(NativePrintAttr.XML_TAG);
        this.nativePrintAttr.writeXML(writer);
        writer.end();
        // Closes PrintSettings after both wrappers have been closed.
        writer.end();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * @return XML标签
     */
    public String xmlTag() {
        return XML_TAG;
    }

    /**
     * 克隆方法
     *
     * @return 克隆对象
     */
    public PrintSettingsAttrMark clone() {
        // If a child's clone throws, the stack trace is printed and the copy keeps whatever child
        // reference super.clone left in it.
        PrintSettingsAttrMark printSettingsAttrMark = (PrintSettingsAttrMark) super.clone();
        printSettingsAttrMark.printType = this.printType;
        printSettingsAttrMark.valid = this.valid;
        try {
            if (this.noClientPrintAttr != null) {
                printSettingsAttrMark.noClientPrintAttr = this.noClientPrintAttr
                        .clone();
            }
            if (this.nativePrintAttr != null) {
                printSettingsAttrMark.nativePrintAttr = this.nativePrintAttr
                        .clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return printSettingsAttrMark;
    }

    public int hashCode() {
        int hash = 10;
        hash = 31 * hash + this.printType;
        hash = 31 * hash + (this.valid ? 0 : 1);
        hash = 31 * hash + (this.noClientPrintAttr != null ? this.noClientPrintAttr.hashCode() : 0);
        hash = 31 * hash + (this.nativePrintAttr != null ? this.nativePrintAttr.hashCode() : 0);
        return hash;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PrintSettingsAttrMark)) {
            return false;
        }
        PrintSettingsAttrMark mark = (PrintSettingsAttrMark) obj;
        // Besides the fields here, equality also requires the superclass's equals to agree.
        return super.equals(mark) && mark.printType == this.printType
                && mark.valid == this.valid
                && ComparatorUtils.equals(mark.noClientPrintAttr,
                        this.noClientPrintAttr)
                && ComparatorUtils.equals(mark.nativePrintAttr,
                        this.nativePrintAttr);
    }
}
