package com.fr.io.exporter.poi.wrapper;

/**
 * A POI workbook as the export code uses it, whatever its file format.
 */
public interface POIWorkbookAction {

    /**
     * @return the sheet of that name, or null where there is none
     */
    POISheetAction getSheet(String name);

    /**
     * Sheets count from 0; the index must be below getNumberOfSheets().
     */
    void setSheetName(int index, String name);

    /**
     * The bound of the indexes setSheetName takes.
     */
    int getNumberOfSheets();

    /**
     * Adds a picture to the workbook.
     *
     * @param format the picture type of POI's Workbook (6: PNG)
     * @return the index of the picture in the workbook
     */
    int addPicture(byte[] bytes, int format);
}
