package com.fr.report.cell.cellattr.core.attribute;

/**
 * The keys of the optional attributes a cell may hold: each names one kind of attribute.
 */
public enum CellElementAttribute {
    /**
     * EnumMap keeps its keys in this order, so reordering changes iteration order.
     */
    CELLGUIATTR, CELLPAGEATTR, NAMEHYPERLINKGROUP, WIDGET
}
