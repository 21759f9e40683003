package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sheet of a write session laid out in blocks at the cell it is frozen at, with the sizes in
 * pixels at the repository's resolution. A sheet that is no element case has no cells.
 */
public class WriteResultReportWrapper implements WriteResultReportDataProvider {

    private ResultReport report;
    private Map<BlockType, WriteResultBlockDataProvider> blocks;
    private List<WriteCellElementInfo> editors;
    private List<WriteCellElementInfo> selectableEditors;
    /**
     * Keyed by identity, so a cell element finds only its own wrapper. Only the cells of the last
     * layout are kept.
     */
    private Map<CellElement, WriteCellElementWrapper> wrappers = new IdentityHashMap<CellElement, WriteCellElementWrapper>();

    public WriteResultReportWrapper(ResultReport report, Repository repository) {
        reCalculate(report, repository);
    }

    /**
     * Lays the sheet out again from its cells as they are now; a cell laid out before keeps what
     * it knows of its values.
     */
    void reCalculate(ResultReport report, Repository repository) {
        this.report = report;
        ECReport ec = report instanceof ECReport ? (ECReport) report : null;
        // A sheet that is no element case has 0 columns and rows, and so only an empty CENTER
        // block.
        int columnCount = ec == null ? 0 : ec.getColumnCount();
        int rowCount = ec == null ? 0 : ec.getRowCount();
        // x[i] is the left of column i and x[columnCount] the sheet's width. Widths 64 and 80 give
        // x = {0, 64, 144}; y works the same way for rows.
        int[] x = new int[columnCount + 1];
        for (int i = 0; i < columnCount; i++) {
            x[i + 1] = x[i] + ec.getColumnWidth(i).toPixI(repository.getResolution());
        }
        int[] y = new int[rowCount + 1];
        for (int i = 0; i < rowCount; i++) {
            y[i + 1] = y[i] + ec.getRowHeight(i).toPixI(repository.getResolution());
        }
        ReportPageAttrProvider attr = ec == null ? null : ec.getReportPageAttr();
        ColumnRow frozen = attr == null ? null : attr.getFreezeColumnRow();
        // The frozen place is cut to the sheet's size so x[fc] and y[fr] stay in range. With no
        // valid freeze, fc and fr are 0 and there are no frozen blocks.
        int fc = ColumnRow.validate(frozen) ? Math.min(frozen.getColumn(), columnCount) : 0;
        int fr = ColumnRow.validate(frozen) ? Math.min(frozen.getRow(), rowCount) : 0;
        // Insertion order, CORNER, NORTH, WEST, CENTER, is the order getBlocks gives.
        blocks = new LinkedHashMap<BlockType, WriteResultBlockDataProvider>();
        if (fc > 0 && fr > 0) {
            blocks.put(BlockType.CORNER, new WriteResultBlockWrapper(BlockType.CORNER, 0, 0, new WriteDimension(0, 0, x[fc], y[fr])));
        }
        if (fr > 0) {
            // NORTH covers the columns from fc to the end, in the rows above fr.
            blocks.put(BlockType.NORTH, new WriteResultBlockWrapper(BlockType.NORTH, fc, 0, new WriteDimension(0, 0, x[columnCount] - x[fc], y[fr])));
        }
        if (fc > 0) {
            blocks.put(BlockType.WEST, new WriteResultBlockWrapper(BlockType.WEST, 0, fr, new WriteDimension(0, 0, x[fc], y[rowCount] - y[fr])));
        }
        blocks.put(BlockType.CENTER, new WriteResultBlockWrapper(BlockType.CENTER, fc, fr,
                new WriteDimension(0, 0, x[columnCount] - x[fc], y[rowCount] - y[fr])));
        editors = new ArrayList<WriteCellElementInfo>();
        selectableEditors = new ArrayList<WriteCellElementInfo>();
        Map<CellElement, WriteCellElementWrapper> laidOut = new IdentityHashMap<CellElement, WriteCellElementWrapper>();
        Iterator it = ec == null ? new ArrayList().iterator() : ec.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // A cell past the last column or row is placed at the edge, so its place stays within
            // x and y.
            int c = Math.min(ce.getColumn(), columnCount);
            int r = Math.min(ce.getRow(), rowCount);
            // a cell the reader deleted with its row or column is not shown
            if (ce instanceof WriteCellElement && ((WriteCellElement) ce).isDel()) {
                continue;
            }
            // The chosen block always exists, as c < fc needs fc > 0 and r < fr needs fr > 0. With
            // no freeze, every cell is CENTER.
            BlockType type = c < fc ? (r < fr ? BlockType.CORNER : BlockType.WEST) : (r < fr ? BlockType.NORTH : BlockType.CENTER);
            WriteResultBlockWrapper block = (WriteResultBlockWrapper) blocks.get(type);
            // A cell laid out before keeps its wrapper, and with it its computed and given values.
            WriteCellElementWrapper cell = wrappers.get(ce);
            if (cell == null) {
                cell = new WriteCellElementWrapper(ce);
            }
            laidOut.put(ce, cell);
            // Spans are cut at the sheet's edge: with x = {0, 64, 144}, a cell at column 1
            // spanning 3 is 80 wide.
            cell.layout(type, new WriteDimension(x[c] - x[block.getStartColumn()], y[r] - y[block.getStartRow()],
                    x[Math.min(c + ce.getColumnSpan(), columnCount)] - x[c], y[Math.min(r + ce.getRowSpan(), rowCount)] - y[r]));
            block.addCell(cell);
            Widget widget = cell.getWidget();
            if (widget != null && widget.isEditor()) {
                editors.add(cell);
                // Every editor is in editors; only those shown and enabled are also selectable.
                if (widget.isVisible() && widget.isEnabled()) {
                    selectableEditors.add(cell);
                }
            }
        }
        // Only cells found now are kept. A cell deleted or dropped from the sheet loses its
        // wrapper, and starts anew if it comes back.
        wrappers = laidOut;
    }

    public Map<BlockType, WriteResultBlockDataProvider> getBlocks() {
        return blocks;
    }

    public WriteResultBlockDataProvider getBlock(BlockType type) {
        return blocks.get(type);
    }

    public Background getSheetBackground() {
        // Where the sheet has no report settings, there is no background.
        return report.getReportSettings() == null ? null : report.getReportSettings().getBackground();
    }

    public List<WriteCellElementInfo> getEditorCEInfo() {
        return editors;
    }

    public List<WriteCellElementInfo> getSelectableEditorCEInfo() {
        return selectableEditors;
    }
}
