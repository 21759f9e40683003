package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.page.ClippedPageProvider;
import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The grid of a part of a page, as its cells are placed on it.
 */
public class WebPageReportCase implements WebReportCase {

    private final ClippedPageProvider page;
    private final DynamicNumberList columnWidths;
    private final DynamicNumberList rowHeights;
    private final List[] rows;

    public WebPageReportCase(ClippedPageProvider page) {
        this.page = page;
        // The page's own lists are kept and handed out as they are.
        this.columnWidths = page.getColumnWidthDynamicPixList();
        this.rowHeights = page.getRowHeightDynamicPixList();
        // The cells are sorted into rows once, here, so getRow only walks a list.
        this.rows = new List[page.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ArrayList();
        }
        Iterator it = page.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Cells in rows past the page's last row are left out; rows are taken as not negative.
            if (cell.getRow() < rows.length) {
                // Within a row the cells keep the order of the page's iterator.
                rows[cell.getRow()].add(cell);
            }
        }
    }

    public int getColumnCount() {
        return page.getColumnCount();
    }

    public int getRowCount() {
        return page.getRowCount();
    }

    public int getColumnPixWidth(int column) {
        return columnWidths.get(column);
    }

    public int getRowPixHeight(int row) {
        return rowHeights.get(row);
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return columnWidths;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return rowHeights;
    }

    public Iterator getRow(int row) {
        // A row outside 0 to getRowCount() - 1 throws.
        return rows[row].iterator();
    }
}
