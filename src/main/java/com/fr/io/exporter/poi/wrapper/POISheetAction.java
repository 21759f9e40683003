package com.fr.io.exporter.poi.wrapper;

/**
 * A POI sheet's page layout as the export code sets it.
 */
public interface POISheetAction {

    /**
     * True centres the sheet's content between the top and bottom margins of the printed page.
     */
    void setVerticallyCenter(boolean value);

    /**
     * @param margin 0 left, 1 right, 2 top, 3 bottom
     * @param size   in inches
     */
    void setMargin(short margin, double size);

    /**
     * Starts a new printed page after the row.
     */
    void setRowBreak(int row);

    /**
     * Starts a new printed page after the column.
     */
    void setColumnBreak(int column);
}
