package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * A POI sheet as a POISheetAction.
 */
public class XssfSheetWrapper implements POISheetAction {

    private Sheet sheet;

    /**
     * Every call acts on this sheet directly; the wrapper keeps no state of its own.
     */
    public XssfSheetWrapper(Sheet sheet) {
        this.sheet = sheet;
    }

    public void setVerticallyCenter(boolean value) {
        sheet.setVerticallyCenter(value);
    }

    public void setMargin(short margin, double size) {
        sheet.setMargin(margin, size);
    }

    /**
     * The row index counts from 0, as POI numbers rows.
     */
    public void setRowBreak(int row) {
        sheet.setRowBreak(row);
    }

    public void setColumnBreak(int column) {
        sheet.setColumnBreak(column);
    }
}
