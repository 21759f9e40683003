package com.fr.io.exporter;

import com.fr.io.core.PageExcelExporterReport;
import com.fr.page.PageSetProvider;
import com.fr.report.report.ECReport;
import com.fr.stable.FT;

/**
 * Exports each page of each report to a sheet of its own, named after the report and the page
 * ("Orders_2").
 */
public class PageToSheetExcelExporter extends PageExcelExporter {

    protected void exportPages(ECReport report, String sheetName, int reportIndex, PageSetProvider pages,
                               int[] maxXY, int pageOrder) {
        for (int k = 0; k < pages.size(); k++) {
            // Page k's place in the grid, from 1. Going down first with 3 rows, k = 4 is column 2,
            // row 2.
            int x = pageOrder == 0 ? k / maxXY[1] + 1 : k % maxXY[0] + 1;
            int y = pageOrder == 0 ? k % maxXY[1] + 1 : k / maxXY[0] + 1;
            exportSheet(new PageExcelExporterReport(report, pages, new FT(x, x + 1), new FT(y, y + 1),
                    new FT(0, pages.size()), maxXY, pageOrder), sheetName + "_" + (k + 1), reportIndex);
        }
    }
}
