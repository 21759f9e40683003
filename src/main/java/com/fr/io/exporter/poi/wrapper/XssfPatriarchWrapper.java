package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Drawing;

/**
 * The drawing of a POI sheet as a POIPatriarchAction; it takes the anchors of
 * XssfClientAnchorWrapper.
 */
public class XssfPatriarchWrapper implements POIPatriarchAction {

    private Drawing drawing;

    public XssfPatriarchWrapper(Drawing drawing) {
        this.drawing = drawing;
    }

    public void createPicture(POIClientAnchorAction anchor, int pictureIndex) {
        // Any other anchor type fails the cast with a ClassCastException; a null anchor throws
        // NullPointerException.
        drawing.createPicture(((XssfClientAnchorWrapper) anchor).anchor, pictureIndex);
    }
}
