package com.fr.report.cellcase;

import com.fr.base.Margin;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.UNIT;

/**
 * Reads and writes an element case along one of its axes, the lines (rows for the row-leading
 * helper, columns for the column-leading one), and across it.
 */
public abstract class CellElementCaseHelper {

    /**
     * Rows lead: a line is a row and the place across it is a column, so pages run downward.
     */
    public static final CellElementCaseHelper ROW_LEAD_HELPER = new CellElementCaseHelper() {
        public UNIT getLineSize(ElementCase ec, int line) {
            return ec.getRowHeight(line);
        }

        public void setLineSize(ElementCase ec, int line, UNIT size) {
            ec.setRowHeight(line, size);
        }

        public UNIT getOppositeSize(ElementCase ec, int opposite) {
            return ec.getColumnWidth(opposite);
        }

        public void setOppositeSize(ElementCase ec, int opposite, UNIT size) {
            ec.setColumnWidth(opposite, size);
        }

        public UNIT getPageLength(ReportSettingsProvider settings) {
            PaperSettingProvider paper = settings.getPaperSetting();
            Margin margin = paper.getMargin();
            // Body height is the paper height less both margins, the header and the footer, e.g.
            // 297 - 25 - 25 - 10 - 10 = 227.
            return ReportUtils.getPaperHeight(paper).subtract(margin.getTop()).subtract(margin.getBottom())
                    .subtract(settings.getHeaderHeight()).subtract(settings.getFooterHeight());
        }

        // line is the index on the leading axis and opposite the index across it.
        public void place(CellElement cell, int line, int opposite) {
            cell.setRow(line);
            cell.setColumn(opposite);
        }
    };

    /**
     * Columns lead: a line is a column and the place across it is a row, so pages run sideways.
     */
    public static final CellElementCaseHelper COL_LEAD_HELPER = new CellElementCaseHelper() {
        public UNIT getLineSize(ElementCase ec, int line) {
            return ec.getColumnWidth(line);
        }

        public void setLineSize(ElementCase ec, int line, UNIT size) {
            ec.setColumnWidth(line, size);
        }

        public UNIT getOppositeSize(ElementCase ec, int opposite) {
            return ec.getRowHeight(opposite);
        }

        public void setOppositeSize(ElementCase ec, int opposite, UNIT size) {
            ec.setRowHeight(opposite, size);
        }

        public UNIT getPageLength(ReportSettingsProvider settings) {
            PaperSettingProvider paper = settings.getPaperSetting();
            Margin margin = paper.getMargin();
            // Across the page only the left and right margins come off; header and footer take
            // height, not width.
            return ReportUtils.getPaperWidth(paper).subtract(margin.getLeft()).subtract(margin.getRight());
        }

        // The same arguments as the row helper, with the axes swapped.
        public void place(CellElement cell, int line, int opposite) {
            cell.setColumn(line);
            cell.setRow(opposite);
        }
    };

    public abstract UNIT getLineSize(ElementCase ec, int line);

    public abstract void setLineSize(ElementCase ec, int line, UNIT size);

    public abstract UNIT getOppositeSize(ElementCase ec, int opposite);

    public abstract void setOppositeSize(ElementCase ec, int opposite, UNIT size);

    /**
     * @return the length of a page's body along the lines
     */
    public abstract UNIT getPageLength(ReportSettingsProvider settings);

    /**
     * Moves the cell to the line and the place across it.
     */
    public abstract void place(CellElement cell, int line, int opposite);
}
