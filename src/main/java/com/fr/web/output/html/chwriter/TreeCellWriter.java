package com.fr.web.output.html.chwriter;

import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.util.HashSet;
import java.util.Set;

/**
 * Writes the cells of a page that holds a tree: it keeps the rows and columns of the sons of the
 * folded tree nodes, which the page writer hides, and the cells spanning rows.
 */
public class TreeCellWriter extends PageCellWriter {

    /**
     * the rows (Integer) of the sons of folded nodes of a tree expanding down
     */
    public HashSet tree_dn_rowIndex = new HashSet();
    /**
     * the columns (Integer) of the sons of folded nodes of a tree expanding right
     */
    public HashSet tree_dn_columnIndex = new HashSet();
    /**
     * Kept across cells until clearTreeInfo; each cell is held once however often it is written.
     */
    private Set<AnalyCellElement> rowSpanIndexSet = new HashSet<AnalyCellElement>();

    public TreeCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean isPrint) {
        super(repo, reportIndex, reportSettings, isPrint);
    }

    public Tag writeCell(WebReportCase wrc, CellElement cell, int columnSpan, int rowSpan) {
        // Kept before the td is written; a cell of one row has no row to lose, and only analysed
        // cells are kept.
        if (rowSpan > 1 && cell instanceof AnalyCellElement) {
            rowSpanIndexSet.add((AnalyCellElement) cell);
        }
        return super.writeCell(wrc, cell, columnSpan, rowSpan);
    }

    /**
     * @return the cells written over more than one row, whose spans shrink by the rows hidden
     */
    public Set<AnalyCellElement> getRowSpan_indexSet() {
        return rowSpanIndexSet;
    }

    /**
     * Forgets what was kept of the area written, before the next one.
     */
    public void clearTreeInfo() {
        // All three sets are cleared together; without this call the rows and spans of one area
        // are hidden in the next.
        tree_dn_rowIndex.clear();
        tree_dn_columnIndex.clear();
        rowSpanIndexSet.clear();
    }
}
