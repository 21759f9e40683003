/*
 * Renders a clipped region of a report as an HTML table, then hides the rows and columns of
 * collapsed tree nodes in that table. clipReport2Html sets isFrozen and allocates trs and tds for
 * the clip size. While the flag is set, dealWithTrTag and dealWithTdTag store each row and cell
 * tag under its index inside the clip. After rendering, dealWithHiddenRows and dealWithHiddenCols
 * restyle the stored tags and return the hidden pixels, which are written onto the table. The
 * finally block then drops the flag and the arrays.
 */
package com.fr.web.core;

import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.TreeCellWriter;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TreeHTMLWriter extends HTMLWriter {

	/**
	 * Row tags of the current clip, indexed by absolute row minus the clip's y.
	 */
	private Tag trs[];

	/**
	 * Cell tags of the current clip as [row][column], both relative to the clip's top-left corner.
	 */
	private Tag tds[][];

	/**
	 * True only inside clipReport2Html, so the tag hooks record only tags of the clip being
	 * processed.
	 */
	private boolean isFrozen = false;

	public static String HIDDEN_WIDTH_TAG = "hiddenWidth";
	public static String HIDDEN_HEIGHT_TAG = "hiddenHeight";
	public static final String TREE_CACHE_DOM = "TRMAP";

	private List<Tag> verticalTreeTD = new ArrayList<Tag>();

	/**
	 * 书写tree控件的html
	 */
	public TreeHTMLWriter() {
		super();

		// Records use of the tree feature when a function processor is registered; with none,
		// nothing is recorded.
		FunctionProcessor processor = ExtraClassManager.getInstance()
				.getFunctionProcessor();

		if (processor != null) {
			processor.recordFunction(ReportFunctionProcessor.TREE);
		}
	}

	protected Tag clipReport2Html(WebReportCase wrc, Rectangle columnrow,
			int pageIndex, CellHtmlWriter writer, Repository request,
			boolean isPartFirst, boolean isPartFinal, boolean isEdit,
			String mCss) {
		// Set before rendering so the hooks capture the tags produced by the call below.
		this.isFrozen = true;
		Tag table;
		try {
			// 当前区域的展开节点对应的html
			trs = new Tag[columnrow.height];
			// 当前区域的展开节点对应的所有单元格
			tds = new Tag[columnrow.height][columnrow.width];
			table = _clipReport2Html(wrc, columnrow, pageIndex, writer, request,
					isPartFirst, isEdit);
			int hidWidth = 0;
			int hidHeight = 0;
			// This flag is also passed to dealWithHiddenRows to decide whether the other cells of
			// a hidden row are hidden too.
			boolean isIE = request.getBrowser().isIE();
			if (writer instanceof TreeCellWriter) {
				HashSet tree_dn_rowIndex = ((TreeCellWriter) writer).tree_dn_rowIndex;
				HashSet tree_dn_columnIndex = ((TreeCellWriter) writer).tree_dn_columnIndex;
				Set rowSpan_indexSet = ((TreeCellWriter) writer)
						.getRowSpan_indexSet();
				if (tree_dn_rowIndex != null && !tree_dn_rowIndex.isEmpty()) {
					// 隐藏收起的树节点所在的行
					hidHeight = dealWithHiddenRows(wrc, columnrow,
							tree_dn_rowIndex, tree_dn_columnIndex, isIE,
							rowSpan_indexSet);
				}
				if (tree_dn_columnIndex != null && !tree_dn_columnIndex.isEmpty()) {
					hidWidth = dealWithHiddenCols(wrc, columnrow,
							tree_dn_columnIndex);
				}

				// Runs after hiding but before any tree info is cleared, so subclasses still see
				// the populated trs.
				afterClipFinished(wrc, columnrow, request, trs, table, writer);
				((TreeCellWriter) writer).clearTreeInfo();
			}
			// Both totals are written even when zero, for example when the writer is not a
			// TreeCellWriter.
			table.css(HIDDEN_HEIGHT_TAG, hidHeight + "");
			table.css(HIDDEN_WIDTH_TAG, hidWidth + "");
			if (isIE) { // 只有IE才需要对宽度进行操作
				String styleWidth = table.getCss("width");
				// Expects a width such as 500px; with hidWidth 80 the table becomes 420px. A
				// missing width, or one without px, makes this parsing throw.
				int width = Integer.parseInt(styleWidth.substring(0,
						styleWidth.indexOf("px")));
				table.css("width", (width - hidWidth) + "px");
			}

		} finally {
			// Reset in finally so a failed render does not leave the hooks recording into arrays
			// that clearTreeInfo sets to null.
			this.isFrozen = false;
			clearTreeInfo();
		}

		return table;

	}

	/**
	 * Empty extension point, called only when the writer is a TreeCellWriter.
	 */
	protected void afterClipFinished(WebReportCase wrc, Rectangle columnrow,
			Repository request, Tag[] trs, Tag table, CellHtmlWriter writer) {
	}

	/**
	 * hiddenCells: 是否同时隐藏隐藏行中的其他单元格
	 */
	private int dealWithHiddenRows(WebReportCase wrc, Rectangle clipColumnRow,
			HashSet hiddenRows, HashSet hiddenColumns, boolean hiddenCells,
			Set<AnalyCellElement> rowSpan_indexSet) {
		int hidHeight = 0;
		for (Iterator it = hiddenRows.iterator(); it.hasNext();) {
			Integer row = (Integer) it.next();
			// Hidden row indexes are absolute. Subtracting the clip's y gives the trs index, so
			// every listed row must lie inside the clip.
			int treeRow = row.intValue() - clipColumnRow.y;
			// Rows that are already zero pixels high are left unstyled.
			if (trs[treeRow] != null
					&& wrc.getRowPixHeight(row.intValue()) > 0) {
				trs[treeRow].cls("tntr").css("display", "none");
				// 跨越隐藏行的合并单元格, rowSpan减一
				for (AnalyCellElement ae : rowSpan_indexSet) {
					int r1 = ae.getRow();
					int c1 = ae.getColumn();
					Tag []theTds = tds[r1];
					// Merged cells whose span covers the hidden row lose one row of span. For
					// example, a cell at row 2 spanning 3 covers rows 2 to 4, so hiding row 3
					// turns rowSpan 3 into 2. The cell's row and column are used directly as
					// clip-relative indexes.
					if (r1 <= treeRow && r1 + ae.getRowSpan() > treeRow) {
						if (theTds != null && theTds.length > c1) {
							String rowSpanStr = theTds[c1].getAttr("rowSpan");
							if (StringUtils.isNotEmpty(rowSpanStr)) {
								int rowSpanInt = Integer.valueOf(rowSpanStr);
								theTds[c1].attr("rowSpan", (rowSpanInt - 1) + "");
							}
						}
					}
				}
				if (hiddenCells) {
					Tag theTds[] = tds[treeRow];
					if (theTds != null) {
						for (int j = 0; j < theTds.length; j++) {
							if (theTds[j] != null
									&& wrc.getColumnPixWidth(j
											+ clipColumnRow.x) != 0) {
								// Cells in hidden columns are skipped here because
								// dealWithHiddenCols hides them and marks them with realhd.
								if (hiddenColumns != null
										&& hiddenColumns.contains(new Integer(
												j + clipColumnRow.x)))
									continue;
								theTds[j].cls("tntd").css("display", "none")
										.attr("tdcol",
												(j + clipColumnRow.x) + "");
							}
						}
					}
				}

			}

			// Added for every listed row, even when its tr was not recorded; rows of 20 and 25
			// pixels give 45.
			hidHeight += wrc.getRowPixHeight(row.intValue());
		}
		return hidHeight;
	}

	/**
	 * Hides each recorded cell in every hidden column, skipping zero-width columns and zero-height
	 * rows, and returns the summed width of all listed columns.
	 */
	private int dealWithHiddenCols(WebReportCase wrc, Rectangle clipColumnRow,
			HashSet hiddenColumns) {
		int hidWidth = 0;
		for (Iterator it = hiddenColumns.iterator(); it.hasNext();) {
			Integer column = (Integer) it.next();
			if (wrc.getColumnPixWidth(column.intValue()) > 0) {
				for (int i = 0; i < tds.length; i++) {
					if (tds[i] != null
							&& tds[i][column.intValue() - clipColumnRow.x] != null
							&& wrc.getRowPixHeight(i + clipColumnRow.y) > 0) {

						// realhd marks cells hidden by column, unlike the cells hidden by
						// dealWithHiddenRows; tdcol holds the absolute column.
						tds[i][column.intValue() - clipColumnRow.x].cls("tntd")
								.css("display", "none").attr("tdcol",
										column.intValue() + "").attr("realhd",
										"true");

					}
				}
			}

			hidWidth += wrc.getColumnPixWidth(column.intValue());
		}
		return hidWidth;
	}

	/**
	 * Overridable rendering step that by default delegates to the plain HTMLWriter rendering.
	 */
	protected Tag _clipReport2Html(WebReportCase wrc, Rectangle columnrow,
			int pageIndex, CellHtmlWriter writer, Repository request,
			boolean isPartFirst, boolean isEdit) {
		return superClipReport2Html(wrc, columnrow, pageIndex, writer, request,
				isPartFirst, isEdit);
	}

	protected Tag superClipReport2Html(WebReportCase wrc, Rectangle columnrow,
			int pageIndex, CellHtmlWriter writer, Repository request,
			boolean isPartFirst, boolean isEdit) {
		// Always passes isPartFinal as false and an empty CSS string, whatever clipReport2Html
		// received.
		return super.clipReport2Html(wrc, columnrow, pageIndex, writer, request,
				isPartFirst, false, isEdit, "");
	}

	protected void dealWithTrTag(Tag trt, int row) {
		// row is clip-relative. Unlike dealWithTdTag, no range check is made here.
		if (this.isFrozen) {
			trs[row] = trt;
		}
	}

	protected void dealWithTdTag(Tag tdt, Rectangle columnrow, int col, int row) {
		// Tags that fall outside the clip are dropped rather than stored.
		if (this.isFrozen && isValidColumnRow(columnrow, col, row)) {
			tds[row][col] = tdt;
		}
	}

	private boolean isValidColumnRow(Rectangle columnrow, int col, int row) {
		// For a clip 5 columns wide, col 4 is accepted and col 5 is rejected.
		return row < columnrow.height && row >= 0 && col < columnrow.width
				&& col >= 0;
	}

	public void clearTreeInfo() {
		this.trs = null;
		this.tds = null;
	}

}
