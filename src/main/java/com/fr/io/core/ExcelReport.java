package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A report made of pages of another, laid out on one Excel sheet: a read-only view whose cells,
 * row heights, column widths and floating elements are taken from the pages as its cell iterator
 * goes through them.
 */
public abstract class ExcelReport implements ECReport, ResultReport {

    protected DynamicUnitList columnWidthList;
    protected DynamicUnitList rowHeightList;
    /**
     * The rows and columns of the sheet where a page other than the first begins.
     */
    private Set<Integer> pageStartRows = new HashSet<Integer>();
    private Set<Integer> pageStartColumns = new HashSet<Integer>();
    private List<FloatElement> floats = new ArrayList<FloatElement>();

    public int getRowCount() {
        // rowHeightList is filled by the cell iterator as it loads each row of pages, so the count
        // depends on how far it has gone.
        return rowHeightList.size();
    }

    /**
     * @return true where a page begins at the row, the first page left out; known once the
     * iterator has reached the row
     */
    public boolean isPageStartRow(int row) {
        return pageStartRows.contains(row);
    }

    public boolean isPageStartColumn(int column) {
        return pageStartColumns.contains(column);
    }

    /**
     * @return the floating elements of the pages the cell iterator has gone through, placed on the sheet
     */
    public Iterator floatIterator() {
        // A copy, so a caller's iteration is not disturbed when the cell iterator adds floats.
        return new ArrayList<FloatElement>(floats).iterator();
    }

    public FloatElement getFloatElement(String name) {
        for (FloatElement element : floats) {
            // A null name matches nothing, and the first float with the name wins.
            if (name != null && name.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    public CellElement getCellElement(int column, int row) {
        // Runs a full intersect pass. The cell returned is the first one, in iteration order, that
        // covers the position, merged cells included.
        Iterator it = intersect(column, row, 1, 1);
        return it.hasNext() ? (CellElement) it.next() : null;
    }

    public Iterator intersect(int column, int row, int columnCount, int rowCount) {
        List<CellElement> cells = new ArrayList<CellElement>();
        // A new cell iterator is asked for on every call, so each lookup is a pass through every
        // cell of the pages.
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Half-open overlap test. A cell at column 2 with span 3 covers 2 to 4, so it meets a
            // query at column 4 but not one at column 5. Rows work the same way.
            if (cell.getColumn() < column + columnCount && cell.getColumn() + cell.getColumnSpan() > column
                    && cell.getRow() < row + rowCount && cell.getRow() + cell.getRowSpan() > row) {
                cells.add(cell);
            }
        }
        return cells.iterator();
    }

    public Iterator getRow(int row) {
        // A width large enough for every column of the row. Half the maximum leaves room so column
        // + columnCount cannot overflow.
        return intersect(0, row, Integer.MAX_VALUE / 2, 1);
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }

    /**
     * @return null: the view keeps no attributes of its own
     */
    public Object getAttributeTarget(String name) {
        return null;
    }

    /**
     * The view is read-only: every change to cells, sizes, floats or settings is refused.
     */
    public void addCellElement(CellElement cell, boolean override) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    public void setColumnWidth(int column, UNIT width) {
        throw new UnsupportedOperationException();
    }

    public void setRowHeight(int row, UNIT height) {
        throw new UnsupportedOperationException();
    }

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cell, int mode) {
        throw new UnsupportedOperationException();
    }

    public void shrinkToFitPaper(Calculator calculator) {
        throw new UnsupportedOperationException();
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        throw new UnsupportedOperationException();
    }

    /**
     * Goes through the cells of a grid of pages a row of pages at a time, each row of pages from
     * its top row down, each row left to right across the pages; the cells are moved to their
     * place on the sheet.
     */
    protected abstract class ExcelCellIterator implements Iterator {

        /**
         * Indexes of the last page across and down, inclusive: loading runs x up to maxX and stops
         * past maxY.
         */
        protected int maxX;
        protected int maxY;
        /**
         * The row of pages the iterator is in.
         */
        protected int current_page_y;
        /**
         * The cell next() returns, and null once the pages are done.
         */
        protected Object next;
        /**
         * Which pages of the current row of pages have been taken in.
         */
        protected boolean[] x_checklast;

        /**
         * -1 until the first row of pages is loaded, and that first load also empties floats.
         */
        private int loadedY = -1;
        private Iterator<CellElement> rowCells;
        /**
         * The sheet row the current row of pages begins at, and how many rows it has.
         */
        private int rowOffset;
        private int loadedRowCount;

        protected void init() {
            // The array must exist before the subclass sets its variables. findNext runs last so
            // that next holds the first cell when init returns.
            x_checklast = new boolean[initial_x_checklast_size()];
            initial_varibles_by_constructor();
            findNext();
        }

        protected abstract int initial_x_checklast_size();

        protected abstract void initial_varibles_by_constructor();

        /**
         * Sets next to the following cell, or null at the end.
         */
        protected abstract void findNext();

        /**
         * Gives next the following cell of the current row of pages, taking the row in first.
         *
         * @param pages    the current row of pages
         * @param startX   the first page of the row to take
         * @param moveDown true to move the sheet row down past this row of pages once it is done
         * @return false where the row of pages has no more cells
         */
        protected boolean iteratePageArray(ReportPageProvider[] pages, int startX, boolean moveDown, int maxX, int maxY) {
            // Past the last row of pages there are no cells and no move down.
            if (current_page_y > maxY) {
                return false;
            }
            // A row of pages is loaded once, and later calls only take its remaining cells.
            if (loadedY != current_page_y) {
                loadRow(pages, startX, maxX);
                loadedY = current_page_y;
            }
            if (rowCells.hasNext()) {
                next = rowCells.next();
                return true;
            }
            // The sheet row moves down by the height of this row of pages: a row of pages of 40
            // rows takes the offset from 0 to 40. Zeroing the count keeps a repeated call from
            // moving it again.
            if (moveDown) {
                rowOffset += loadedRowCount;
                loadedRowCount = 0;
            }
            return false;
        }

        private void loadRow(ReportPageProvider[] pages, int startX, int maxX) {
            if (loadedY < 0) {
                // Only the first load clears floats, so the floats of earlier rows of pages stay
                // as later ones are added.
                floats.clear();
            }
            List<CellElement> cells = new ArrayList<CellElement>();
            int columnOffset = 0;
            for (int x = startX; x <= maxX; x++) {
                ClippedPageProvider clipped = ExporterUtils.support(pages[x]);
                // Marked as taken even where the page gives no cells.
                x_checklast[x] = true;
                if (clipped == null) {
                    continue;
                }
                // Only the first page of the row sets the row count and heights. Where that page
                // has no cells, the count stays as it was.
                if (x == startX) {
                    loadedRowCount = clipped.getRowCount();
                    for (int r = 0; r < loadedRowCount; r++) {
                        rowHeightList.set(rowOffset + r, clipped.getRowHeight(r));
                    }
                    // Row 0 is never marked, as the first page is left out.
                    if (rowOffset > 0) {
                        pageStartRows.add(rowOffset);
                    }
                }
                // Column widths and page-start columns come only from the top row of pages, and
                // lower rows reuse them.
                if (current_page_y == 0) {
                    for (int c = 0; c < clipped.getColumnCount(); c++) {
                        columnWidthList.set(columnOffset + c, clipped.getColumnWidth(c));
                    }
                    if (columnOffset > 0) {
                        pageStartColumns.add(columnOffset);
                    }
                }
                Iterator it = clipped.cellIterator();
                while (it.hasNext()) {
                    CellElement cell = (CellElement) it.next();
                    // Moved by the offsets. Cell (2,3) of the second page across, after a first
                    // page of 10 columns, in a row of pages at row offset 40, lands at column 12,
                    // row 43.
                    cells.add(new PageExportCellElement(cell, cell.getColumn() + columnOffset, cell.getRow() + rowOffset,
                            cell.getColumnSpan(), cell.getRowSpan()));
                }
                // Placed before columnOffset moves on, so the floats use this page's offset.
                addFloats(clipped, columnOffset);
                columnOffset += clipped.getColumnCount();
            }
            // Sorted by row and then column, so the cells come out row by row across all pages of
            // the row rather than page by page.
            Collections.sort(cells, new Comparator<CellElement>() {
                public int compare(CellElement a, CellElement b) {
                    return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
                }
            });
            rowCells = cells.iterator();
        }

        private void addFloats(ClippedPageProvider clipped, int columnOffset) {
            Iterator it = clipped.floatIterator();
            while (it.hasNext()) {
                FloatElement element = (FloatElement) it.next();
                try {
                    FloatElement onSheet = (FloatElement) element.clone();
                    // The place on the sheet is the width of the columns before the page plus the
                    // distance inside the page, in FU. Columns before summing to 300 FU and a
                    // float 20 FU into its page give 320 FU.
                    onSheet.setLeftDistance(FU.getInstance(columnWidthList.getRangeValueFromZero(columnOffset).toFU()
                            + element.getLeftDistance_inClippedPage().toFU()));
                    onSheet.setTopDistance(FU.getInstance(rowHeightList.getRangeValueFromZero(rowOffset).toFU()
                            + element.getTopDistance_inClippedPage().toFU()));
                    floats.add(onSheet);
                } catch (CloneNotSupportedException e) {
                    // Rethrown unchecked, so the iterator's methods declare no checked exception.
                    throw new IllegalStateException(e);
                }
            }
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            // next is looked ahead: findNext runs after the current cell is taken, so a new row of
            // pages is loaded during the call that returns the cell before it.
            if (next == null) {
                throw new NoSuchElementException();
            }
            Object current = next;
            findNext();
            return current;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
