package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.base.Style;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Writes the cells of the report's sheets as UTF-8 text: a line a row, the cells of a row apart by
 * a tab, each cell as the report shows it.
 */
public class TextExporter implements AppExporter {

    private static final String LINE_END = "\r\n";

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        // UTF-8 is fixed here. The writer is flushed at the end but not closed, since closing it
        // would also close the caller's stream.
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        for (int i = 0; i < book.getReportCount(); i++) {
            ECReport report = book.getElementCaseReport(i);
            // A null report or a sheet not asked for is skipped. No blank line marks its place, so
            // the written sheets run on one after another.
            if (report == null || !isExported(i, sheets)) {
                continue;
            }
            for (int row = 0; row < report.getRowCount(); row++) {
                for (int column = 0; column < report.getColumnCount(); column++) {
                    // The delimiter goes only between cells, so a row of three cells gets two
                    // delimiters.
                    if (column > 0) {
                        writer.write(getDelimiter());
                    }
                    writer.write(toField(getCellText(report, column, row)));
                }
                writer.write(LINE_END);
            }
        }
        writer.flush();
    }

    /**
     * @return what stands between two cells of a row
     */
    protected String getDelimiter() {
        return "\t";
    }

    /**
     * @return the cell's text as it is written in the file; tabs and line ends become spaces, so
     * that a cell stays in its column and row
     */
    protected String toField(String text) {
        // replaceAll takes a regex, and the class matches each character alone, so "\r\n" becomes
        // two spaces.
        return text.replaceAll("[\t\r\n]", " ");
    }

    /**
     * @return whether the sheet of the index is among the sheets to write; null for all
     */
    static boolean isExported(int index, int[] sheets) {
        if (sheets == null) {
            return true;
        }
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the text the cell that begins at the column and row shows in its format; "" where no
     * cell begins there or it shows no text (a picture, a chart)
     */
    static String getCellText(ECReport report, int column, int row) {
        CellElement cell = report.getCellElement(column, row);
        // A cell found here may begin at another column or row, as a spanning cell can. Only its
        // first place gets its text, so the text is written once and the other places stay empty.
        if (cell == null || cell.getColumn() != column || cell.getRow() != row) {
            return "";
        }
        Object value = cell.getShowValue();
        // A formula is written as its result, never as its formula text.
        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        if (value instanceof String || value instanceof Number || value instanceof Date || value instanceof Boolean) {
            return Style.valueToText(value, cell.getStyle() == null ? null : cell.getStyle().getFormat());
        }
        return "";
    }
}
