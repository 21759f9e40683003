package com.fr.io.importer;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.web.core.actions.ProgressTracker;

import java.util.Iterator;
import java.util.Map;

/**
 * Puts the values of an Excel book into a book being filled in, by the layout of its template.
 */
public class ExcelReportImporter {

    /**
     * Each cell that the template's sheet lets the reader fill in (a cell with an editor) takes the
     * value of the cell at its place in the Excel sheet of the sheet, or none where that cell is
     * empty, and the formulas that read it are worked out again with the parameters.
     *
     * @param book         the book being filled in
     * @param template     the template it was worked out from
     * @param excel        the Excel book, as WebExcelUtils reads it
     * @param parameters   the parameters of the run; the progress under {@link ProgressTracker#KEY}
     *                     moves on by the sheets
     * @param sheetsByName true where a sheet takes the Excel sheet of its name, false where it takes
     *                     the Excel sheet of its index
     */
    public void importExcel2Book(WriteWorkBook book, TemplateWorkBook template, TemplateWorkBook excel, Map parameters,
                                 boolean sheetsByName) {
        ProgressTracker progress = (ProgressTracker) parameters.get(ProgressTracker.KEY);
        int count = book.getReportCount();
        // Sets the total to the sheet count first; each pass then reports the index before it
        // works the sheet, so a book of 3 reports 0, 1, 2.
        ProgressTracker.updateProgress(progress, ProgressTracker.TYPE_LEVEL2, true, count);
        for (int i = 0; i < count; i++) {
            ProgressTracker.updateProgress(progress, ProgressTracker.TYPE_LEVEL2, false, i);
            // By name, the first Excel sheet whose name is exactly equal wins; no match gives -1
            // and the sheet is left as it is.
            int index = sheetsByName ? indexOfName(excel, book.getReportName(i)) : i;
            WriteECReport report = book.getWriteReport(i);
            // By index, sheets past the end of the Excel book are skipped, as are sheets whose
            // template is no ElementCase.
            if (report != null && index >= 0 && index < excel.getReportCount()
                    && template.getTemplateReport(i) instanceof ElementCase) {
                importSheet(report, (ElementCase) template.getTemplateReport(i), (ElementCase) excel.getTemplateReport(index), parameters);
            }
        }
    }

    private static void importSheet(WriteECReport report, ElementCase template, ElementCase excel, Map parameters) {
        Iterator it = template.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Only cells with a widget that also exist in the book being filled are written.
            if (!(cell instanceof WidgetAttrElem) || ((WidgetAttrElem) cell).getWidget() == null
                    || report.getWriteCellElement(cell.getColumn(), cell.getRow()) == null) {
                continue;
            }
            CellElement from = excel.getCellElement(cell.getColumn(), cell.getRow());
            // An empty Excel cell writes null over the value the cell held.
            Object value = from == null ? null : from.getValue();
            // Only a CalculatableReport works out the formulas that read the cell; otherwise just
            // the value changes.
            if (report instanceof CalculatableReport) {
                ((CalculatableReport) report).recalculateCertainCell(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), value, parameters);
            } else {
                report.getWriteCellElement(cell.getColumn(), cell.getRow()).setValue(value);
            }
        }
    }

    private static int indexOfName(TemplateWorkBook excel, String name) {
        for (int i = 0; i < excel.getReportCount(); i++) {
            if (excel.getReportName(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
