package com.fr.report.worksheet;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.report.AnalyReport;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

/**
 * The result sheet shown for analysis, whose rows and columns can be filtered out: a filtered
 * row or column (its mark is 1) shows no height or width but keeps its real one.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyReport {

    private int[] rowFilterMarks;
    private int[] columnFilterMarks;

    public AnalyCellElement getAnalyCellElement(int column, int row) {
        // The cell at the place must be an AnalyCellElement, or the cast fails.
        return (AnalyCellElement) getCellElement(column, row);
    }

    /**
     * @return the box of the expanded cells the analysis cell at the place belongs to
     */
    public BoxElementBox getBEB(int column, int row) {
        return getAnalyCellElement(column, row).getBoxElement().getBEB();
    }

    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }

    public void setRowFilterMarks(int[] rowFilterMarks) {
        this.rowFilterMarks = rowFilterMarks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public void setColumnFilterMarks(int[] columnFilterMarks) {
        this.columnFilterMarks = columnFilterMarks;
    }

    public FU getRowHeight(int row) {
        // A filtered row reports zero height here. getRealRowHeight still gives the height it
        // keeps.
        return isMarked(rowFilterMarks, row) ? FU.getInstance(0) : super.getRowHeight(row);
    }

    public FU getColumnWidth(int column) {
        return isMarked(columnFilterMarks, column) ? FU.getInstance(0) : super.getColumnWidth(column);
    }

    public UNIT getRealRowHeight(int row) {
        // Skips the filter marks and gives the height the row has before filtering.
        return super.getRowHeight(row);
    }

    public UNIT getRealColumnWidth(int column) {
        return super.getColumnWidth(column);
    }

    public void writeHtml(Tag parent, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repo) {
        parent.sub(htmlWriter.writeReportToHtml(new WebElementReportCase(this, repo), reportIndex, cellWriter, repo, ""));
    }

    private static boolean isMarked(int[] marks, int index) {
        // Only a mark of exactly 1 hides. Null marks, a negative index or one past the end count
        // as shown, so a mark array may be shorter than the grid.
        return marks != null && index >= 0 && index < marks.length && marks[index] == 1;
    }
}
