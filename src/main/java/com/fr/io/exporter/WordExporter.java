package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.report.report.ECReport;
import com.fr.web.core.ReportRepositoryDeal;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;

import java.io.OutputStream;

/**
 * Writes the report as a Word document (Office Open XML, through POI): a table a sheet, a table
 * cell a report cell, holding the text the report cell shows.
 */
public class WordExporter implements AppExporter {

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        XWPFDocument document = new XWPFDocument();
        for (int i = 0; i < book.getReportCount(); i++) {
            ECReport report = book.getElementCaseReport(i);
            // Sheets with no rows or no columns make no table and no separating paragraph.
            if (report == null || !TextExporter.isExported(i, sheets)
                    || report.getRowCount() == 0 || report.getColumnCount() == 0) {
                continue;
            }
            if (!document.getTables().isEmpty()) {
                // a paragraph between two tables keeps Word from joining them
                document.createParagraph();
            }
            XWPFTable table = document.createTable(report.getRowCount(), report.getColumnCount());
            for (int row = 0; row < report.getRowCount(); row++) {
                for (int column = 0; column < report.getColumnCount(); column++) {
                    // This follows the text export's rule: a spanning cell fills only its first
                    // table cell, and no table cells are merged.
                    table.getRow(row).getCell(column).setText(TextExporter.getCellText(report, column, row));
                }
            }
        }
        // The whole document is built in memory, so nothing reaches the stream before this call.
        document.write(out);
        document.close();
    }
}
