/*
 * Groups the web print options: whether Flash, PDF, Applet and native printing pop up, whether
 * Flash printing fits the paper, and a nested PrintSettingsAttrMark. The flags are attributes on
 * an element the caller has already opened, and the nested settings follow as a child element.
 * readXML and writeXML therefore expect to be positioned on that enclosing element. clone copies
 * the nested settings so the copy can be edited on its own.
 */
package com.fr.base.print;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 打印属性
 */
public class PrintAttr implements XMLable {

    public static final String XML_TAG = "PrintAttrProvider";

    /**
     * Attribute names shared by readXML and writeXML; renaming one stops already written XML from
     * reading back into that flag.
     */
    private static final String POP_FLASH = "popupFlashPrint";
	private static final String POP_PDF = "popupPdfPrint";
	private static final String POP_APPLET = "popupAppletPrint";
    private static final String POP_NATIVE = "popupNativePrint";
	private static final String FLASH_FIT = "flashFitPaper";

	/**Flash表单是否弹出Flash打印*/
	private boolean popupFlashPrint = true;
	/**是否根据纸张打印*/
    private boolean flashFitPaper = false;
    /**表单是否弹出pdf打印*/
	private boolean popupPdfPrint = true;
	/**是否弹出Applet打印*/
	private boolean popupAppletPrint = false;
    /**是否弹出网页端原生打印*/
    private boolean popupNativePrint = true;
    /**打印设置*/
    private PrintSettingsAttrMark printSettings;
	public boolean isPopupFlashPrint() {
		return popupFlashPrint;
	}
	public void setPopupFlashPrint(boolean popupFlashPrint) {
		this.popupFlashPrint = popupFlashPrint;
	}
    public boolean isFlashFitPaper() {
        return flashFitPaper;
    }
    public void setFlashFitPaper(boolean flashFitPaper) {
        this.flashFitPaper = flashFitPaper;
    }
	public boolean isPopupPdfPrint() {
		return popupPdfPrint;
	}

	public void setPopupPdfPrint(boolean popupPdfPrint) {
		this.popupPdfPrint = popupPdfPrint;
	}
	public boolean isPopupAppletPrint() {
		return popupAppletPrint;
	}
	public void setPopupAppletPrint(boolean popupAppletPrint) {
		this.popupAppletPrint = popupAppletPrint;
	}
    public boolean isPopupNativePrint() {
        return popupNativePrint;
    }
    public void setPopupNativePrint(boolean popupNativePrint) {
        this.popupNativePrint = popupNativePrint;
    }

    /**
     * Starts with default settings so readXML can fill them in place.
     */
    public PrintAttr() {
        this.printSettings = new PrintSettingsAttrMark();
    }

    public PrintSettingsAttrMark getPrintSettings() {
        return printSettings;
    }

    public void setPrintSettings(PrintSettingsAttrMark printSettings) {
        this.printSettings = printSettings;
    }

    /**
     * Does not check the tag name. The five flags are read from whatever element the reader is on,
     * with defaults matching the field initializers. The nested PrintSettings element is then
     * parsed into the existing settings object.
     */
    public void readXML(XMLableReader reader) {
		this.setPopupFlashPrint(reader.getAttrAsBoolean(POP_FLASH, true));
		this.setPopupPdfPrint(reader.getAttrAsBoolean(POP_PDF, true));
		this.setPopupAppletPrint(reader.getAttrAsBoolean(POP_APPLET, false));
        this.setPopupNativePrint(reader.getAttrAsBoolean(POP_NATIVE, true));
		this.setFlashFitPaper(reader.getAttrAsBoolean(FLASH_FIT, false));

        reader.readXMLObject(this.printSettings);
	}
	
	/**
	 * Adds attributes to the element already open in the writer, so it must run after the caller's
	 * startTAG and before any child is written; the settings then write their own PrintSettings
	 * element.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.attr(POP_FLASH, this.popupFlashPrint);
		writer.attr(POP_PDF, this.popupPdfPrint);
		writer.attr(POP_APPLET, this.popupAppletPrint);
        writer.attr(POP_NATIVE, this.popupNativePrint);
		writer.attr(FLASH_FIT, this.flashFitPaper);

		this.printSettings.writeXML(writer);
	}
	
	/**
	 * The settings object is mutable, so it is cloned rather than shared; a null set through
	 * setPrintSettings would make this throw NullPointerException.
	 */
	public Object clone() throws CloneNotSupportedException {
	    PrintAttr printAttr = (PrintAttr)super.clone();
	    printAttr.flashFitPaper = this.flashFitPaper;
	    printAttr.popupFlashPrint = this.popupFlashPrint;
	    printAttr.popupPdfPrint = this.popupPdfPrint;
	    printAttr.popupAppletPrint = this.popupAppletPrint;
        printAttr.popupNativePrint = this.popupNativePrint;
        printAttr.printSettings = this.printSettings.clone();
	    return printAttr;
	}

	/**
	 * Compares the print attributes and the nested print settings by value.
	 */
	public boolean equals(Object o) {
		return  o instanceof PrintAttr &&
				this.flashFitPaper == ((PrintAttr)o).flashFitPaper &&
				this.popupFlashPrint == ((PrintAttr)o).popupFlashPrint &&
				this.popupPdfPrint == ((PrintAttr)o).popupPdfPrint &&
				this.popupAppletPrint == ((PrintAttr)o).popupAppletPrint &&
                this.popupNativePrint == ((PrintAttr)o).popupNativePrint &&
                ComparatorUtils.equals(this.printSettings, ((PrintAttr)o).printSettings);
		
	}
	
	/**
	 * Built from the same fields that equals compares.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		hash = 31 * hash + (this.flashFitPaper ? 1 : 0);
		hash = 31 * hash + (this.popupFlashPrint ? 1 : 0);
		hash = 31 * hash + (this.popupPdfPrint ? 1 : 0);
		hash = 31 * hash + (this.popupAppletPrint ? 1 : 0);
        hash = 31 * hash + (this.popupNativePrint ? 1 : 0);
        hash = 31 * hash + (this.printSettings != null ? this.printSettings.hashCode() : 0);
		return hash;
	}

}
