package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * An exporter that writes the whole calculated book: the pages, the request and the sheets asked
 * for do not change what it writes.
 */
public abstract class AbstractAppExporter implements AppExporter {

    /**
     * Writes the whole book to the stream.
     */
    public abstract void export(OutputStream out, ResultWorkBook book) throws Exception;

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        // The pages, the request and the sheets asked for are ignored, so every sheet is written
        // even where only some were chosen.
        export(out, book);
    }
}
