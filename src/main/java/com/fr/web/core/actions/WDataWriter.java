package com.fr.web.core.actions;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.calc.BoxCellElement;
import com.fr.report.core.calc.ExpandCellElement;
import com.fr.report.core.calc.ExpandSheetExecutor.ExpandedCellCase;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.core.cal.BCE_Insert;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Appends rows the reader asks for to a sheet being filled in, and writes back the cells of the
 * new rows.
 */
public class WDataWriter {

    private WDataWriter() {
    }

    /**
     * Under the row of the cell "cell" (e.g. "B2") of the sheet "reportIndex" (0 where not given),
     * puts "count" rows (1 where not given), each as high as that row. A cell of that row becomes
     * in each new row a {@link BCE_Insert} holding what the insert policy of its template cell
     * says; a cell over several rows, such as the parent of an expanding area, covers the new rows
     * too. The rows below move down; the formulas of their cells keep the places they were worked
     * out for. Writes {"success":true,"row":the first new row,"count":..,"array":[{"idx","col","row",
     * "cv"} of each new cell]}, or {"error":..} where the sheet is not filled in or has no such cell.
     */
    public static void writeAppendData(ReportSessionIDInfor info, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The first sheet, one row, when these are not given.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        int count = WebUtils.getHTTPRequestIntParameter(req, "count", 1);
        ColumnRow cell = ColumnRow.valueOf(WebUtils.getHTTPRequestParameter(req, "cell"));
        JSONObject answer = new JSONObject();
        // Held while the sheet is read and changed, so two appends on one session run one after
        // the other.
        synchronized (info) {
            // The index is checked before getReport2Show is called; an index out of range counts
            // as no sheet.
            ResultReport report = reportIndex < 0 || reportIndex >= info.getReportCount() ? null : info.getReport2Show(reportIndex);
            CalculatableResWorkSheet sheet = report instanceof CalculatableResWorkSheet ? (CalculatableResWorkSheet) report : null;
            // Only a sheet whose cells are an ExpandedCellCase can take rows. A count below 1
            // changes nothing and is answered as an error.
            if (sheet == null || !(sheet.getCellCase() instanceof ExpandedCellCase) || !ColumnRow.validate(cell) || count < 1
                    || sheet.getCellElement(cell.column, cell.row) == null) {
                answer.put("error", "No cell " + cell + " to append rows under in sheet " + reportIndex);
            } else {
                // "row" is the first new row, one under the cell's row, counted the same way as
                // cell.row.
                answer.put("success", true).put("row", cell.row + 1).put("count", count)
                        .put("array", appendRows(sheet, reportIndex, cell.row, count));
            }
        }
        // Written after the lock is let go, so writing to the client does not hold the session.
        PrintWriter out = WebUtils.createPrintWriter(res);
        answer.write(out);
        out.flush();
        out.close();
    }

    private static JSONArray appendRows(CalculatableResWorkSheet sheet, int reportIndex, int row, int count) throws Exception {
        List<BoxCellElement> cells = new ArrayList<BoxCellElement>();
        // The cells of the row are collected before any rows are inserted, because the insert
        // moves the rows below. The span is the full width and one row.
        for (Iterator it = sheet.intersect(0, row, sheet.getColumnCount(), 1); it.hasNext(); ) {
            cells.add((BoxCellElement) it.next());
        }
        ExpandedCellCase grid = (ExpandedCellCase) sheet.getCellCase();
        grid.insertRowsUnder(row, count);
        // The sheet takes the grid's new row mapping, so the sheet's rows follow the inserted
        // ones.
        sheet.setRowMappingArray(grid.getRowMappingArray());
        DynamicUnitList heights = sheet.getRowHeightList_DEC();
        // Heights move from the bottom up so none is overwritten before it moves. For row 1, count
        // 2, [a,b,c,d] becomes [a,b,_,_,c,d].
        for (int i = heights.size() - 1; i > row; i--) {
            heights.set(i + count, heights.get(i));
        }
        // Each new row copies the height of the cell's row: [a,b,b,b,c,d].
        for (int i = 1; i <= count; i++) {
            heights.set(row + i, heights.get(row));
        }
        JSONArray array = new JSONArray();
        for (BoxCellElement ce : cells) {
            // A cell over several rows is stretched over the new rows instead of copied, and is
            // added again so that the grid takes its new span.
            if (ce.getRowSpan() > 1) {
                ce.setRowSpan(ce.getRowSpan() + count);
                grid.add(ce, false);
                continue;
            }
            for (int i = 1; i <= count; i++) {
                // Every one-row cell of that row must be an ExpandCellElement; each new row gets
                // its own BCE_Insert.
                BCE_Insert insert = new BCE_Insert((ExpandCellElement) ce, insertValue((ExpandCellElement) ce));
                insert.setRow(row + i);
                grid.add(insert, false);
                // "idx" is the sheet, "col" and "row" give the new cell's place, and "cv" is its
                // value in a form JSON can hold.
                array.put(new JSONObject().put("idx", reportIndex).put("col", insert.getColumn()).put("row", insert.getRow())
                        .put("cv", WebUtils.object2JSONable(insert.getValue())));
            }
        }
        return array;
    }

    /**
     * @return by the insert policy of the template cell: "default" its default value, "copy" the
     * value the cell shows (a formula its result), anything else (or no policy) nothing
     */
    private static Object insertValue(ExpandCellElement from) {
        // A cell with no template cell has no policy, so nothing is inserted for it.
        TemplateCellElement template = from.getBeFrom().get_ce_from();
        CellInsertPolicyAttr policy = template == null ? null : template.getCellInsertPolicyAttr();
        if (policy == null) {
            return null;
        }
        // The policy names are compared exactly, so "Default" is taken as no policy.
        if ("default".equals(policy.getInsertPolicy())) {
            return policy.getDefaultInsertValue();
        }
        if ("copy".equals(policy.getInsertPolicy())) {
            Object value = from.getValue();
            // A formula gives its result, so the new cell holds that value rather than a formula
            // worked out again at its new place.
            return value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;
        }
        return null;
    }
}
