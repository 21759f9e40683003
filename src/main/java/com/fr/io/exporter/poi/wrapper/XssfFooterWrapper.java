package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Footer;

/**
 * The footer of a POI sheet as a POIHeaderFooterAction.
 */
public class XssfFooterWrapper extends XssfHeaderWrapper {

    /**
     * A Footer is a HeaderFooter, so the header wrapper's setters apply unchanged.
     */
    public XssfFooterWrapper(Footer footer) {
        super(footer);
    }
}
