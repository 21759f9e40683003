package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.HeaderFooter;

/**
 * The header of a POI sheet as a POIHeaderFooterAction.
 */
public class XssfHeaderWrapper implements POIHeaderFooterAction {

    /**
     * Typed as HeaderFooter so XssfFooterWrapper can reuse these setters for a footer.
     */
    private HeaderFooter headerFooter;

    public XssfHeaderWrapper(HeaderFooter headerFooter) {
        this.headerFooter = headerFooter;
    }

    /**
     * Replaces the left section's text.
     */
    public void setLeft(String text) {
        headerFooter.setLeft(text);
    }

    public void setCenter(String text) {
        headerFooter.setCenter(text);
    }

    public void setRight(String text) {
        headerFooter.setRight(text);
    }
}
