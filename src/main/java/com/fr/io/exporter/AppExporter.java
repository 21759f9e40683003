package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * Writes a session's report to a stream in one format (PDF, Excel, Word, ...).
 */
public interface AppExporter {

    /**
     * Writes the report to the stream.
     *
     * @param out            where the file goes
     * @param book           the calculated report
     * @param pageSetCreater gives the report's pages, for formats written page by page
     * @param reportDeal     the request and session the export is for
     * @param sheets         the indexes of the sheets to write; null for all
     */
    void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                ReportRepositoryDeal reportDeal, int[] sheets) throws Exception;
}
