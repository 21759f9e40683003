package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * A POI workbook (xlsx, streamed or not) as a POIWorkbookAction.
 */
public class XssfWorkbookWrapper implements POIWorkbookAction {

    private Workbook workbook;

    public XssfWorkbookWrapper(Workbook workbook) {
        this.workbook = workbook;
    }

    public POISheetAction getSheet(String name) {
        Sheet sheet = workbook.getSheet(name);
        // A missing sheet gives null, not an exception; each call makes a fresh wrapper round the
        // same sheet.
        return sheet == null ? null : new XssfSheetWrapper(sheet);
    }

    public void setSheetName(int index, String name) {
        workbook.setSheetName(index, name);
    }

    public int getNumberOfSheets() {
        return workbook.getNumberOfSheets();
    }

    /**
     * The returned index is what XssfPatriarchWrapper.createPicture takes.
     */
    public int addPicture(byte[] bytes, int format) {
        return workbook.addPicture(bytes, format);
    }
}
