package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;

/**
 * A grid of cells with floating elements over it, column widths, row heights and page attributes:
 * the body of a sheet, of a block of a sheet or of a form.
 */
public interface ElementCase extends ElementGetter {

    /** The attribute of a calculation that holds the element case being worked on. */
    CalculatorKey KEY = CalculatorKey.createKey("ElementCase");

    /**
     * @return the cell covering the place, null where there is none
     */
    CellElement getCellElement(int column, int row);

    /**
     * Puts the cell at its place; with {@code override} the cells under it are removed first.
     */
    void addCellElement(CellElement cell, boolean override);

    /**
     * @return the cell removed, null where it was not in the case
     */
    CellElement removeCellElement(CellElement cell);

    /**
     * @return the cells covering any place of the range of columns and rows from the place
     */
    Iterator intersect(int column, int row, int columnCount, int rowCount);

    /**
     * @return the cells whose top-left place is in the row
     */
    Iterator getRow(int row);

    /**
     * In AbstractElementCase a column of zero width is never grown by shrinkToFitPaper.
     */
    void setColumnWidth(int column, UNIT width);

    void setRowHeight(int row, UNIT height);

    /**
     * In AbstractElementCase this is the list itself, so changes to it change the case's widths.
     */
    DynamicUnitList getColumnWidthList_DEC();

    /**
     * In AbstractElementCase this is the list itself, so changes to it change the case's heights.
     */
    DynamicUnitList getRowHeightList_DEC();

    /**
     * In AbstractElementCase floats are kept in the order added, and getFloatElement finds the
     * first of a name.
     */
    void addFloatElement(FloatElement floatElement);

    /**
     * @return the floating element of that name, null where there is none
     */
    FloatElement getFloatElement(String name);

    /**
     * @return the floating element removed, null where there was none of that name
     */
    FloatElement removeFloatElement(String name);

    ReportPageAttrProvider getReportPageAttr();

    /**
     * Marks the cell so that {@link #shrinkToFitPaper} grows its rows (mode 1) or its columns
     * (mode 2) to its content.
     */
    void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cell, int mode);

    /**
     * Grows the rows and columns of the marked cells to their content.
     */
    void shrinkToFitPaper(Calculator calculator);
}
