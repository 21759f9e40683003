package com.fr.report.cell.cellattr.core.attribute;

/**
 * The optional attributes of which a cell of a report being filled in takes its own copy.
 */
public final class WriteCellElementAttribute {

    /**
     * CELLPAGEATTR is not among them.
     */
    public static final CellElementAttribute CELLGUIATTR = CellElementAttribute.CELLGUIATTR;
    public static final CellElementAttribute NAMEHYPERLINKGROUP = CellElementAttribute.NAMEHYPERLINKGROUP;
    public static final CellElementAttribute WIDGET = CellElementAttribute.WIDGET;

    private WriteCellElementAttribute() {
    }
}
