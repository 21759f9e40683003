package com.fr.io.exporter.poi.wrapper;

/**
 * A POI page header or footer, given its three parts as POI header/footer codes.
 */
public interface POIHeaderFooterAction {

    /**
     * Excel reads each part as header codes, in which "&" starts a code.
     */
    void setLeft(String text);

    void setCenter(String text);

    void setRight(String text);
}
