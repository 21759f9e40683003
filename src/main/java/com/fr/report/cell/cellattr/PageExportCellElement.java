package com.fr.report.cell.cellattr;

import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.stable.xml.XMLable;

/**
 * The copy of a cell placed on a page, with what a page edge cut off of it.
 */
public class PageExportCellElement extends AbstractPageCellElement implements XMLable {

    private BrokenCellInfo brokenCellInfo;

    public PageExportCellElement() {
    }

    public PageExportCellElement(CellElement cell) {
        // A page copy at the cell's own column, row and spans.
        this(cell, cell.getColumn(), cell.getRow(), cell.getColumnSpan(), cell.getRowSpan());
    }

    /**
     * A copy of the cell's value, style, and how it is shown, paged and linked, at the place given.
     */
    public PageExportCellElement(CellElement cell, int column, int row, int columnSpan, int rowSpan) {
        super(column, row, columnSpan, rowSpan, cell.getValue());
        setStyle(cell.getStyle());
        // Only the GUI, page and hyperlink attributes are carried over; the widget is not.
        setAttribute(CellElementAttribute.CELLGUIATTR, cell.getCellGUIAttr());
        setAttribute(CellElementAttribute.CELLPAGEATTR, cell.getCellPageAttr());
        setAttribute(CellElementAttribute.NAMEHYPERLINKGROUP, cell.getNameHyperlinkGroup());
    }

    public BrokenCellInfo getBrokenCellInfo() {
        return brokenCellInfo;
    }

    /**
     * Null until set, for a cell no page edge cuts.
     */
    public void setBrokenCellInfo(BrokenCellInfo brokenCellInfo) {
        this.brokenCellInfo = brokenCellInfo;
    }
}
