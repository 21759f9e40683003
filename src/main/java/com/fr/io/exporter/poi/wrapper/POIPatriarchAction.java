package com.fr.io.exporter.poi.wrapper;

/**
 * The drawing of a POI sheet that holds its pictures.
 */
public interface POIPatriarchAction {

    /**
     * Puts the workbook's picture of that index at the anchor.
     */
    void createPicture(POIClientAnchorAction anchor, int pictureIndex);
}
