package com.fr.io.exporter.poi.wrapper;

/**
 * Where a POI picture sits on a sheet.
 */
public interface POIClientAnchorAction {

    /**
     * @param type the id of POI's ClientAnchor.AnchorType (0 move and resize, 2 move don't resize,
     *             3 don't move and resize)
     */
    void setAnchorType(int type);
}
