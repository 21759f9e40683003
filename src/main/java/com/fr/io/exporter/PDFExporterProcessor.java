package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * Writes the pages of a report as a PDF, one PDF page a report page.
 */
public interface PDFExporterProcessor extends AppExporter {

    /**
     * Writes the pages of the set.
     */
    void export(OutputStream out, PageSetProvider pageSet) throws Exception;

    /**
     * Writes the pages of the set that belong to the sheets (null for all).
     */
    void export(OutputStream out, ResultWorkBook book, PageSetProvider pageSet,
                ReportRepositoryDeal reportDeal, int[] sheets) throws Exception;
}
