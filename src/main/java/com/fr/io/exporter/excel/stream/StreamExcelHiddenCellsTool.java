package com.fr.io.exporter.excel.stream;

import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rewrites the cells a formula names to where they lie on the exported sheet, the hidden rows and
 * columns being left out of it: B5 with row 2 hidden becomes B4.
 */
public class StreamExcelHiddenCellsTool implements ExTool {

    private Set<Integer> rowHiddenList;
    private Set<Integer> colHiddenList;
    private Report report;
    /**
     * The tool of each other exported sheet, by sheet name; null where none is known.
     */
    private Map hhMap;

    public void setRowHiddenList(Set<Integer> rowHiddenList) {
        this.rowHiddenList = rowHiddenList;
    }

    public void setColHiddenList(Set<Integer> colHiddenList) {
        this.colHiddenList = colHiddenList;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public void setHhMap(Map hhMap) {
        this.hhMap = hhMap;
    }

    public String ex(CalculatorProvider c, ColumnRowRange range) {
        // Each end of a range is shifted on its own. A1:C5, with the row hidden as in the class
        // example, gives A1:C4.
        String from = shift(range.getFrom().getTargetColumnRow()).toString();
        return range.getTo() == null ? from : from + ":" + shift(range.getTo().getTargetColumnRow());
    }

    public String exSIL(CalculatorProvider c, String sheetName, ColumnRowRange range) {
        // Cells of another sheet move by that sheet's hidden rows and columns. The result is null
        // where that sheet's tool is not known.
        ExTool tool = hhMap == null ? null : (ExTool) hhMap.get(sheetName);
        return tool == null ? null : tool.ex(c, range);
    }

    /**
     * @return the sheet cells of the range, its hidden rows and columns left out; a range past the
     * report's last row or column stops there
     */
    public List exBoxes(ColumnRowRange range) {
        ColumnRow from = range.getFrom().getTargetColumnRow();
        ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
        int lastColumn = to.getColumn();
        int lastRow = to.getRow();
        if (report instanceof ElementCase) {
            // A range past the report's last row or column yields only the cells that exist. A
            // range that starts past them yields an empty list.
            lastColumn = Math.min(lastColumn, ((ElementCase) report).getColumnCount() - 1);
            lastRow = Math.min(lastRow, ((ElementCase) report).getRowCount() - 1);
        }
        List boxes = new ArrayList();
        for (int row = from.getRow(); row <= lastRow; row++) {
            for (int column = from.getColumn(); column <= lastColumn; column++) {
                // Hidden cells are dropped, not shifted, so three rows with one hidden give two
                // cells.
                if (!contains(rowHiddenList, row) && !contains(colHiddenList, column)) {
                    boxes.add(shift(ColumnRow.valueOf(column, row)));
                }
            }
        }
        return boxes;
    }

    /**
     * The tool records no dependencies between cells: the export only rewrites formula text.
     */
    public void setCreateRelation(boolean createRelation) {
    }

    private ColumnRow shift(ColumnRow columnRow) {
        return ColumnRow.valueOf(columnRow.getColumn() - countBefore(colHiddenList, columnRow.getColumn()),
                columnRow.getRow() - countBefore(rowHiddenList, columnRow.getRow()));
    }

    /**
     * A hidden index equal to the index is not counted, so a hidden cell maps to where the next
     * shown one lands.
     */
    private static int countBefore(Set<Integer> hidden, int index) {
        int count = 0;
        // A null set counts as nothing hidden.
        if (hidden != null) {
            for (int i : hidden) {
                if (i < index) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean contains(Set<Integer> hidden, int index) {
        return hidden != null && hidden.contains(index);
    }
}
