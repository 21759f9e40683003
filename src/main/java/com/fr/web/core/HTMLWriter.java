package com.fr.web.core;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Writes the cells of a grid as an HTML table: a row a tr, a cell a td over the rows and columns
 * it spans.
 */
public class HTMLWriter {

    private static final HTMLWriter INSTANCE = new HTMLWriter();

    public static HTMLWriter getInstance() {
        return INSTANCE;
    }

    /**
     * @param id the id of the page the table is written for
     * @return the table of the whole grid
     */
    public Tag writeReportToHtml(WebReportCase wrc, int reportIndex, CellHtmlWriter writer, Repository repo, String id) {
        return clipReport2Html(wrc, new Rectangle(0, 0, wrc.getColumnCount(), wrc.getRowCount()), reportIndex, writer, repo, id);
    }

    /**
     * Writes the grid frozen at the cell into the parent as four blocks: the corner of the frozen
     * rows and columns, the north of the frozen rows, the west of the frozen columns and the centre.
     *
     * @return the west block and the centre block, each placed from where the frozen lines cross
     */
    public Tag[] writeFrozenContentWithCenterCornerNW(Tag parent, WebReportCase wrc, ColumnRow frozen, int reportIndex,
                                                      CellHtmlWriter writer, Repository repo, String id) {
        // Capped at the grid's size so that restColumns and restRows never go below zero.
        int columns = Math.min(frozen.getColumn(), wrc.getColumnCount());
        int rows = Math.min(frozen.getRow(), wrc.getRowCount());
        int frozenWidth = 0;
        for (int i = 0; i < columns; i++) {
            // For example, frozen at column 2 with widths 80 and 60, frozenWidth is 140, and the
            // north and centre blocks start at left 140.
            frozenWidth += wrc.getColumnPixWidth(i);
        }
        int frozenHeight = 0;
        for (int i = 0; i < rows; i++) {
            frozenHeight += wrc.getRowPixHeight(i);
        }
        int restColumns = wrc.getColumnCount() - columns;
        int restRows = wrc.getRowCount() - rows;
        // Rectangles are (first column, first row, column count, row count). The blocks are added
        // as corner, north, west, centre.
        parent.sub(frozenBlock("frozen-corner", 0, 0).sub(clipReport2Html(wrc, new Rectangle(0, 0, columns, rows), reportIndex, writer, repo, id)));
        parent.sub(frozenBlock("frozen-north", frozenWidth, 0).sub(clipReport2Html(wrc, new Rectangle(columns, 0, restColumns, rows), reportIndex, writer, repo, id)));
        Tag west = frozenBlock("frozen-west", 0, frozenHeight).sub(clipReport2Html(wrc, new Rectangle(0, rows, columns, restRows), reportIndex, writer, repo, id));
        Tag center = frozenBlock("frozen-center", frozenWidth, frozenHeight).sub(clipReport2Html(wrc, new Rectangle(columns, rows, restColumns, restRows), reportIndex, writer, repo, id));
        parent.sub(west).sub(center);
        return new Tag[]{west, center};
    }

    /**
     * Writes the grid frozen at the cell into the parent, as
     * {@link #writeFrozenContentWithCenterCornerNW} does for a page with no id.
     */
    public void writeFrozenContent(Tag parent, WebReportCase wrc, ColumnRow frozen, int reportIndex,
                                   CellHtmlWriter writer, Repository repo) {
        writeFrozenContentWithCenterCornerNW(parent, wrc, frozen, reportIndex, writer, repo, StringUtils.EMPTY);
    }

    private Tag frozenBlock(String cls, int left, int top) {
        return new Tag("div").cls(cls).css("position", "absolute").css("left", left + "px").css("top", top + "px");
    }

    /**
     * @return the table of the columns and rows of the area, a cell cut to the area where it
     * spans out of it
     */
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle area, int reportIndex, CellHtmlWriter writer, Repository repo, String id) {
        return clipReport2Html(wrc, area, reportIndex, writer, repo, true, true, false, id);
    }

    /**
     * Writes the area as one table, handing each row tag to {@link #dealWithTrTag} and each cell
     * tag to {@link #dealWithTdTag} as it is built. The area is written whole here: isPartFirst,
     * isPartFinal and isEdit tell a subclass which part of a page or what mode the table is for.
     */
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle area, int pageIndex, CellHtmlWriter writer, Repository repo,
                                  boolean isPartFirst, boolean isPartFinal, boolean isEdit, String id) {
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("table-layout", "fixed").css("border-collapse", "collapse");
        // The table's width is the sum of its columns, so with the fixed layout each column keeps
        // its width.
        int width = 0;
        Tag colgroup = new Tag("colgroup");
        for (int c = area.x; c < area.x + area.width; c++) {
            width += wrc.getColumnPixWidth(c);
            colgroup.sub(new Tag("col").css("width", wrc.getColumnPixWidth(c) + "px"));
        }
        table.css("width", width + "px").sub(colgroup);
        if (StringUtils.isNotEmpty(id)) {
            table.ids(id + "-table");
        }
        // First pass: where each cell starts in the area, and which slots its spans cover. A
        // covered slot gets no td, or its row would be wider than the table.
        CellElement[][] starts = new CellElement[area.height][area.width];
        boolean[][] covered = new boolean[area.height][area.width];
        for (int r = area.y; r < area.y + area.height; r++) {
            Iterator it = wrc.getRow(r);
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                int c = cell.getColumn();
                // A cell starting left of the area is skipped, and rows above the area are never
                // read. The slots such a cell covers inside the area get empty tds.
                if (c < area.x || c >= area.x + area.width) {
                    continue;
                }
                starts[r - area.y][c - area.x] = cell;
                // Spans are cut at the area's edge, so the marks stay inside the arrays.
                for (int i = 0; i < cell.getRowSpan() && r - area.y + i < area.height; i++) {
                    for (int j = 0; j < cell.getColumnSpan() && c - area.x + j < area.width; j++) {
                        covered[r - area.y + i][c - area.x + j] = true;
                    }
                }
            }
        }
        Tag tbody = new Tag("tbody");
        for (int r = 0; r < area.height; r++) {
            Tag tr = new Tag("tr").css("height", wrc.getRowPixHeight(area.y + r) + "px");
            dealWithTrTag(tr, r);
            for (int c = 0; c < area.width; c++) {
                CellElement cell = starts[r][c];
                Tag td = null;
                if (cell != null) {
                    // The spans written are cut to the area. For example, a cell 3 columns wide
                    // starting at area column 1 of a 3-column area spans 2.
                    td = writer.writeCell(wrc, cell, Math.min(cell.getColumnSpan(), area.width - c),
                            Math.min(cell.getRowSpan(), area.height - r));
                } else if (!covered[r][c]) {
                    // An empty slot gets an empty td so the row keeps its column count.
                    td = new Tag("td");
                }
                if (td != null) {
                    tr.sub(td);
                    // The td is already in its row when the subclass sees it.
                    dealWithTdTag(td, area, c, r);
                }
            }
            tbody.sub(tr);
        }
        return table.sub(tbody);
    }

    /**
     * Called with the tag of each row of an area as it is written; row counts from the area's
     * first row. Nothing is done here.
     */
    protected void dealWithTrTag(Tag tr, int row) {
    }

    /**
     * Called with the tag of each cell of an area as it is written; col and row count from the
     * area's first column and row. Nothing is done here.
     */
    protected void dealWithTdTag(Tag td, Rectangle area, int col, int row) {
    }
}
