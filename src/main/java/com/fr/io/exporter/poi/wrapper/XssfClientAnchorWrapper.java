package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.ClientAnchor;

/**
 * A POI client anchor as a POIClientAnchorAction.
 */
public class XssfClientAnchorWrapper implements POIClientAnchorAction {

    /**
     * Package-private so XssfPatriarchWrapper can hand the POI anchor to the drawing.
     */
    ClientAnchor anchor;

    public XssfClientAnchorWrapper(ClientAnchor anchor) {
        this.anchor = anchor;
    }

    public void setAnchorType(int type) {
        anchor.setAnchorType(ClientAnchor.AnchorType.byId(type));
    }
}
