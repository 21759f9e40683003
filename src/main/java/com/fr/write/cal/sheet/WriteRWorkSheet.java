package com.fr.write.cal.sheet;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.data.VerifyResult;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.calc.CellRelation;
import com.fr.report.core.calc.ExpandCellElement;
import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.core.calc.SheetIntervalNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLReport;
import com.fr.write.WBProvider;
import com.fr.write.core.cal.BCE_WRITE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The result sheet of a sheet being filled in (the write actor's "WB"): it keeps the executor that
 * ran it, whose relation map tells which cells are worked out from which, so that a value the
 * reader enters works out again the formulas that read it, on this sheet and on the others. As
 * the DML report of a submit, it runs a DML config over each row filled in.
 */
public class WriteRWorkSheet extends CalculatableResWorkSheet implements WBProvider, DMLReport {

    /**
     * Without an executor there is no relation map, and recalculateCertainCell changes only the
     * cell itself.
     */
    public void setSE(ExpandSheetExecutor se) {
        this.se = se;
    }

    /**
     * @return the write cell at the place, null where the place holds none
     */
    public CellElement getWriteCellElement(int column, int row) {
        CellElement cell = getCellElement(column, row);
        // Plain value and formula cells are left out, so stashed values can only land in write
        // cells.
        return cell instanceof WriteCellElement ? cell : null;
    }

    public Object resolveColumnRowRange(ColumnRowRange range, CalculatorProvider calculator) {
        return SimpleColumnRowNameSpace.resolveColumnRowRange(range, this);
    }

    /**
     * Puts back the stashed values ("cvs": a cell's name, e.g. "B2", with its value) and marks the
     * stashed deleted rows ("drs": row numbers) deleted. Rows inserted in the stash ("irs", "rs",
     * "cvst") need the insert of rows, which this sheet does not do: they are left as they are.
     */
    public void importStashData(JSONObject values, JSONArray rows, JSONArray insertedRows, JSONArray deletedRows,
                                JSONObject valueTypes) throws JSONException {
        Iterator names = values.keys();
        while (names.hasNext()) {
            String name = (String) names.next();
            ColumnRow cr = ColumnRow.valueOf(name);
            CellElement cell = getWriteCellElement(cr.column, cr.row);
            // Values for places without a write cell are dropped.
            if (cell != null) {
                cell.setValue(values.get(name));
            }
        }
        for (int i = 0; i < deletedRows.length(); i++) {
            int row = deletedRows.getInt(i);
            Iterator it = cellIterator();
            while (it.hasNext()) {
                Object cell = it.next();
                if (cell instanceof BCE_WRITE && ((BCE_WRITE) cell).getRow() == row) {
                    ((BCE_WRITE) cell).setDel(false);
                }
            }
        }
    }

    /**
     * Puts the value in the cell and works out again, breadth first, the formulas of the cells
     * that read it and of those that read them, each once.
     *
     * @return the cells worked out again, in the order they were
     */
    public List<RelationElem> recalculateCertainCell(ColumnRow columnRow, Object value, Map parameterMap) {
        CellElement cell = getCellElement(columnRow.column, columnRow.row);
        if (cell != null) {
            // The cell takes the value even where there is no book; only the dependents need the
            // book.
            cell.setValue(value);
        }
        List<RelationElem> result = new ArrayList<RelationElem>();
        FineBook book = getBook();
        if (book == null) {
            return result;
        }
        // Keyed by identity, so two cells with equal content are still different cells. It also
        // ends cycles: if A reads B and B reads A, each is worked out once.
        Map<Object, Object> done = new IdentityHashMap<Object, Object>();
        LinkedList<Object> queue = new LinkedList<Object>(dependents(this, columnRow.column, columnRow.row));
        while (!queue.isEmpty()) {
            RelationElem re = (RelationElem) queue.removeFirst();
            CellElement dependent = re.getCell();
            // A cell reached by two paths is worked out once, at its first place in the queue. For
            // example, C reads A and B, and both read the changed cell.
            if (dependent == null || done.containsKey(dependent)) {
                continue;
            }
            done.put(dependent, dependent);
            // A dependent may be on another sheet; its sheet index picks that sheet from the book.
            Report sheet = book.getReport(re.getSheetIndex());
            recalculate(sheet, dependent, parameterMap);
            result.add(re);
            // Only write sheets have a relation map to follow, so on other sheets the chain stops
            // at the cell just worked out.
            if (sheet instanceof WriteRWorkSheet) {
                queue.addAll(dependents((WriteRWorkSheet) sheet, dependent.getColumn(), dependent.getRow()));
            }
        }
        return result;
    }

    /**
     * @return what each check of the sheet finds, with the parameters the book ran with
     */
    public VerifyResult[] checkVerifiers() {
        ReportWriteAttr attr = (ReportWriteAttr) getAttributeTarget("ReportWriteAttr");
        // With no write attribute there are no checks, and the result is an empty array.
        int count = attr == null ? 0 : attr.getVerifierCount();
        VerifyResult[] results = new VerifyResult[count];
        // Without a result book, the checks run with no parameters.
        Map parameters = getResultWorkBook() == null ? new HashMap() : getResultWorkBook().getExecuteParameters();
        for (int i = 0; i < count; i++) {
            results[i] = attr.getVerifier(i).verify(this, parameters);
        }
        return results;
    }

    /**
     * Runs the action once for each row that holds cells expanded from, or inserted for, the
     * template cells named (rows the reader deleted aside): there the name of each of those cells
     * stands for the cell of the row, and the calculator stands on one of them.
     *
     * @return the number of rows the action ran for
     */
    public int setCurrentColumnRow(ColumnRow[] columnRows, ColumnRow from, Calculator calculator, DBWriteAction action,
                                   int groupIndex) throws Exception {
        List<ColumnRow> names = Arrays.asList(columnRows);
        // The rows are sorted, so the action runs in ascending row order, row 2 before row 5,
        // whatever order the cell iterator gives.
        final TreeMap<Integer, Map<ColumnRow, CellElement>> rows = new TreeMap<Integer, Map<ColumnRow, CellElement>>();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            Object cell = it.next();
            // Deleted write cells are skipped, so a row whose named cells are all deleted does not
            // run at all.
            if (cell instanceof ExpandCellElement && names.contains(((ExpandCellElement) cell).getColumnRowFrom())
                    && !(cell instanceof BCE_WRITE && ((BCE_WRITE) cell).isDel())) {
                ExpandCellElement ce = (ExpandCellElement) cell;
                if (!rows.containsKey(ce.getRow())) {
                    rows.put(ce.getRow(), new HashMap<ColumnRow, CellElement>());
                }
                rows.get(ce.getRow()).put(ce.getColumnRowFrom(), ce);
            }
        }
        // Saved so the calculator's position is back where it was after every row.
        ColumnRow current = calculator.getCurrentFromColumnRow();
        for (final Integer row : rows.keySet()) {
            AbstractNameSpace cells = new AbstractNameSpace() {
                public Object getVariable(Object var, CalculatorProvider c) {
                    return rows.get(row).get(var);
                }
            };
            calculator.pushNameSpace(cells);
            // Each row in the map holds at least one cell, since an entry is made only when a cell
            // is added. The calculator stands on the column of one of those cells, in HashMap
            // order.
            calculator.setCurrentFromColumnRow(ColumnRow.valueOf(rows.get(row).values().iterator().next().getColumn(), row));
            try {
                action.run(row, calculator, groupIndex);
            } finally {
                calculator.removeNameSpace(cells);
                calculator.setCurrentFromColumnRow(current);
            }
        }
        // 0 where no cell of the names was found; the action never ran.
        return rows.size();
    }

    /**
     * @throws SQLException naming the cell the calculator stands on, with the value that does not fit
     */
    public void resolveColumnMismatchException(Calculator cal, ColumnMismatchException columnMismatch) throws SQLException {
        // The message starts with the calculator's current cell, so the failing cell can be found.
        throw new SQLException(cal.getCurrentFromColumnRow() + ": " + columnMismatch.getMessage(), columnMismatch);
    }

    private static List<Object> dependents(WriteRWorkSheet sheet, int column, int row) {
        // Without an executor, relation map or entry for the cell, the cell has no dependents.
        LongMap map = sheet.se == null ? null : sheet.se.getWrite_relation_map();
        CellRelation relation = map == null ? null : (CellRelation) map.get(ColumnRow.toLongValue(column, row));
        return relation == null ? new ArrayList<Object>() : relation.B();
    }

    private static void recalculate(Report sheet, CellElement cell, Map parameterMap) {
        // A dependent holding a plain value is not worked out again. It is still reported, and its
        // own dependents are still followed.
        if (!(cell.getValue() instanceof ResultFormula)) {
            return;
        }
        ResultFormula formula = (ResultFormula) cell.getValue();
        // Each cell gets a fresh calculator, standing on that cell of that sheet, with the given
        // parameters.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.KEY, sheet);
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.pushNameSpace(SheetIntervalNameSpace.getInstance());
        calculator.setCurrentColumnRow(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
        // Where there is transfer content, it is evaluated instead of the written content.
        String content = formula.getTransferContent() == null ? formula.getContent() : formula.getTransferContent();
        try {
            formula.setResult(calculator.evalValue(content));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
