package com.fr.performance;

import com.fr.io.exporter.AppExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;

/**
 * Estimates the memory work of the engine takes.
 */
public class MemoryEstimation {

    /**
     * @return the bytes an export of the book takes: those of the book's cells, which every
     * exporter holds while it writes them
     */
    public long estimateMemory(AppExporter exporter, ResultWorkBook book) {
        // The estimate rests on the book alone, so two exporters of one book get the same figure.
        return LogUtils.calResultWorkBookMemory(book);
    }
}
