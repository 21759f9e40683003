package com.fr.report.fun;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;

/**
 * A plug-in's change to the value a cell shows where a page is painted for print or export.
 */
public interface PrintCellValueProvider {

    /**
     * @param value  the value the cell shows so far
     * @param width  the pixel width of the part of the cell on the page
     * @param height the pixel height of the part of the cell on the page
     * @return the value to paint
     */
    Object getCellValue(CellElement cell, CellGUIAttr cellGUIAttr, Object value, int width, int height);
}
