package com.fr.io.exporter;

import com.fr.io.exporter.excel.stream.StreamExcel2007Exporter;
import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Exports the reports of a result book to an .xlsx file as they are laid out, a sheet a report,
 * the whole workbook kept in memory while it is written.
 */
public class ExcelExporter extends StreamExcel2007Exporter {

    public ExcelExporter() {
        // The whole workbook is kept in memory while it is written, as the class describes.
        super(-1);
    }

    /**
     * Writes every report of the book.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // Nulls for the pages, request and sheets. A null sheets array means every sheet.
        export(out, book, null, null, null);
    }
}
