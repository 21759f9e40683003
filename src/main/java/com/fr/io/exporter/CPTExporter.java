package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.AbstractECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * Writes the calculated report as a template (.cpt, the XML the template reader takes): a sheet a
 * result sheet, with its settings, column widths, row heights, and its cells holding the values
 * they show and their styles, so that the template shows the same report again.
 */
public class CPTExporter implements AppExporter {

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        WorkBook template = new WorkBook();
        for (int i = 0; i < book.getReportCount(); i++) {
            // Only element-case reports of the chosen sheets are added. Since the others are
            // skipped, the template's sheets are numbered without their gaps.
            if (book.getResultReport(i) instanceof AbstractECReport && TextExporter.isExported(i, sheets)) {
                template.addReport(book.getReportName(i), toWorkSheet((AbstractECReport) book.getResultReport(i)));
            }
        }
        template.export(out);
    }

    private WorkSheet toWorkSheet(AbstractECReport report) throws Exception {
        WorkSheet sheet = new WorkSheet();
        // The report's settings are copied before sizes and cells are set on the sheet.
        sheet.copyReportOf(report);
        // Sizes are copied for every row and column, not only those holding cells, so empty rows
        // and columns keep their sizes.
        for (int column = 0; column < report.getColumnCount(); column++) {
            sheet.setColumnWidth(column, report.getColumnWidth(column));
        }
        for (int row = 0; row < report.getRowCount(); row++) {
            sheet.setRowHeight(row, report.getRowHeight(row));
        }
        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            Object value = cell.getShowValue();
            // A formula is replaced by its result, so the template holds the values shown rather
            // than formulas to work out again.
            if (value instanceof BaseFormula) {
                value = ((BaseFormula) value).getResult();
            }
            DefaultTemplateCellElement templateCell = new DefaultTemplateCellElement(cell.getColumn(), cell.getRow(),
                    cell.getColumnSpan(), cell.getRowSpan(), value);
            templateCell.setStyle(cell.getStyle());
            sheet.addCellElement(templateCell, true);
        }
        return sheet;
    }
}
