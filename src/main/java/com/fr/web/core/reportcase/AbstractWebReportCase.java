package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * The grid of rows of a report as the web writes them, from a first row to before a last one,
 * with the sizes in pixels at the repository's resolution. The cells keep their place in the
 * report.
 */
public abstract class AbstractWebReportCase implements WebReportCase {

    protected final ElementCase report;
    protected final int resolution;
    private int startRow;
    /**
     * Covers every column of the report and is fixed at construction; only the rows change with
     * setRows.
     */
    private DynamicNumberList columnWidths;
    /**
     * Null until setRows runs, so each subclass calls setRows in its constructor before the grid
     * is used.
     */
    private DynamicNumberList rowHeights;

    protected AbstractWebReportCase(ElementCase report, Repository repository) {
        this.report = report;
        this.resolution = repository.getResolution();
        int[] widths = new int[report.getColumnCount()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = report.getColumnWidth(i).toPixI(resolution);
        }
        this.columnWidths = new DynamicNumberList(widths);
    }

    /**
     * Makes the grid the rows of the report from startRow to before endRow.
     */
    protected void setRows(int startRow, int endRow) {
        this.startRow = startRow;
        // An endRow at or before startRow gives an empty grid rather than a negative size;
        // setRows(10, 25) gives 15 heights, for rows 10 to 24.
        int[] heights = new int[Math.max(endRow - startRow, 0)];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = report.getRowHeight(startRow + i).toPixI(resolution);
        }
        this.rowHeights = new DynamicNumberList(heights);
    }

    public int getColumnCount() {
        return columnWidths.size();
    }

    public int getRowCount() {
        return rowHeights.size();
    }

    public int getColumnPixWidth(int column) {
        return columnWidths.get(column);
    }

    public int getRowPixHeight(int row) {
        return rowHeights.get(row);
    }

    /**
     * @return the height in pixels of span rows of the report from row, the row of a cell in the
     * report
     */
    public int getRowPixHeight(int row, int span) {
        // Counts rows of the report, not of the grid, clamped to them: row -1 with span 3 counts
        // report rows 0 and 1.
        int height = 0;
        for (int i = Math.max(row, 0); i < Math.min(row + span, report.getRowCount()); i++) {
            height += report.getRowHeight(i).toPixI(resolution);
        }
        return height;
    }

    public int getRowHeight() {
        // Sums the grid's own heights; the interface default would pass grid row 0 to
        // getRowPixHeight(row, span), which here counts from report row 0.
        int height = 0;
        for (int i = 0; i < rowHeights.size(); i++) {
            height += rowHeights.get(i);
        }
        return height;
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return columnWidths;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return rowHeights;
    }

    /**
     * @return the cells that begin in the row of the grid, the report's row startRow + row
     */
    public Iterator getRow(int row) {
        // Grid row 0 is report row startRow.
        return report.getRow(startRow + row);
    }
}
