package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.CodeUtils;
import com.fr.stable.html.Tag;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes the report's pages as one HTML file: each page a table of its cells, written the way the
 * page view writes them (their styles as CSS), at 96 dpi.
 */
public class HTMLExporter implements AppExporter {

    private static final int RESOLUTION = 96;

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        // UTF-8 to match the meta charset written below. The writer is flushed at the end but not
        // closed, so the caller's stream stays open.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        // The first report's name titles the file, and the title is empty where there is no report
        // or no name.
        String title = book.getReportCount() > 0 && book.getReportName(0) != null ? book.getReportName(0) : "";
        writer.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>");
        writer.print(CodeUtils.htmlEncode(title));
        writer.println("</title></head><body>");
        PageSetProvider pageSet = pageSetCreater.createPageSet();
        // Starts at -1 so that the first page, numbered 1, moves it to sheet 0.
        int sheet = -1;
        for (int i = 0; i < pageSet.size(); i++) {
            // Rendered at 96 dpi, so the page widths and heights come out in CSS pixels.
            ReportPageProvider page = pageSet.getPage(i).deriveResolution(RESOLUTION);
            // the pages of each sheet are numbered from 1
            if (page.getCurrentPageNumber() == 1) {
                sheet++;
            }
            // Pages of sheets not chosen are skipped but still counted, so the sheet index stays
            // in step for the pages that are written.
            if (!TextExporter.isExported(sheet, sheets)) {
                continue;
            }
            Tag pageDIV = new Tag("div").cls("pageContentDIV")
                    .css("width", page.getWebPageWidth() + "px").css("height", page.getWebPageHeight() + "px")
                    .css("position", "relative").css("page-break-after", "always");
            HTMLOutlet outlet = new HTMLOutlet(page,
                    new PageCellWriter(reportDeal, sheet, page.getReportSettings(), false), reportDeal);
            outlet.setShowHeaderAndFooter(true);
            outlet.out(pageDIV);
            pageDIV.writeHtml(writer);
            writer.println();
        }
        writer.println("</body></html>");
        writer.flush();
    }
}
