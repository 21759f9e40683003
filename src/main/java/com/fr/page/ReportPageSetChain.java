package com.fr.page;

import com.fr.cache.list.IntList;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;

import java.util.List;

/**
 * The pages of the reports of a result book, each report cut into pages by the paper of its own:
 * its rows into bands as high as the paper less its margins, header and footer hold, its columns
 * into bands as wide as the paper less its margins; a row or column larger than a page has a page
 * of its own. The pages of a report follow its page order: down, then across (0), or across, then
 * down (1). A report that is not one element case has no pages.
 * <p>
 * The cuts are made with the set; a page is made when it is asked for and not kept.
 */
public class ReportPageSetChain implements PageSetChainProvider {

    /**
     * The book the pages are made from; null once released.
     */
    private ResultWorkBook book;
    /** By report: the row cuts and the column cuts, each from 0 to the count; null for a report without pages. */
    private int[][][] cuts;

    /**
     * @param paperSettings the paper of each report ({@link PaperSettingProvider}), by index; the
     *                      report's own where the list has none
     */
    public ReportPageSetChain(ResultWorkBook book, List paperSettings) {
        this.book = book;
        // One entry per report. Entries for reports that are not element cases stay null, and
        // pageCount counts them as 0 pages.
        this.cuts = new int[book.getReportCount()][][];
        for (int i = 0; i < cuts.length; i++) {
            ResultReport report = book.getResultReport(i);
            if (report instanceof ElementCase) {
                // A missing list, an index past its end or a null entry falls back to the report's
                // own paper.
                PaperSettingProvider paper = paperSettings != null && i < paperSettings.size() && paperSettings.get(i) != null
                        ? (PaperSettingProvider) paperSettings.get(i) : ReportUtils.getReportSettings(report).getPaperSetting();
                ReportSettingsProvider settings = ReportUtils.getReportSettings(report);
                // The room for rows is the paper height less both margins, the header and the
                // footer, in FU like the row heights cut compares with it.
                UNIT height = ReportUtils.getPaperHeight(paper).subtract(paper.getMargin().getTop()).subtract(paper.getMargin().getBottom())
                        .subtract(settings.getHeaderHeight()).subtract(settings.getFooterHeight());
                UNIT width = ReportUtils.getPaperWidth(paper).subtract(paper.getMargin().getLeft()).subtract(paper.getMargin().getRight());
                // Index 0 holds the row cuts and index 1 holds the column cuts.
                cuts[i] = new int[][]{cut((ElementCase) report, true, height.toFU()), cut((ElementCase) report, false, width.toFU())};
            }
        }
    }

    /**
     * @return the first row (column) of each band, then the row (column) count
     */
    private static int[] cut(ElementCase elementCase, boolean rows, long room) {
        IntList cuts = new IntList();
        cuts.add(0);
        int count = rows ? elementCase.getRowCount() : elementCase.getColumnCount();
        long used = 0;
        for (int i = 0; i < count; i++) {
            long size = (rows ? elementCase.getRowHeight(i) : elementCase.getColumnWidth(i)).toFU();
            // A band is closed before row (column) i when i would overflow the room, but a band is
            // never left empty. A row larger than the room therefore gets a band of its own. For
            // example, room 100 and sizes 40, 50, 30 give the cuts [0, 2, 3].
            if (used + size > room && i > cuts.get(cuts.size() - 1)) {
                cuts.add(i);
                used = 0;
            }
            used += size;
        }
        // The closing count makes every band [cuts[k], cuts[k+1]). A case with no rows still gives
        // [0, 0], one empty band, so it has one page.
        cuts.add(count);
        return cuts.toArray();
    }

    private int pageCount(int report) {
        // Row bands times column bands: 3 row bands and 2 column bands give 6 pages.
        return cuts[report] == null ? 0 : (cuts[report][0].length - 1) * (cuts[report][1].length - 1);
    }

    public ReportPageProvider getPage(int index) {
        // The index runs over the pages of all reports. Each report's count is taken off it in
        // turn. A negative index or one past the end gives null.
        for (int i = 0; cuts != null && i < cuts.length && index >= 0; i++) {
            int count = pageCount(i);
            if (index < count) {
                int[] rowCuts = cuts[i][0];
                int[] columnCuts = cuts[i][1];
                int rowBands = rowCuts.length - 1;
                int columnBands = columnCuts.length - 1;
                boolean downThenAcross = ReportUtils.getReportSettings(book.getResultReport(i)).getPageOrder() == 0;
                // Take 3 row bands and 2 column bands at index 4. Down then across gives row 4 % 3
                // = 1 and column 4 / 3 = 1. Across then down gives row 4 / 2 = 2 and column 4 % 2
                // = 0.
                int row = downThenAcross ? index % rowBands : index / columnBands;
                int column = downThenAcross ? index / rowBands : index % columnBands;
                // The page number and total are counted within this report only, from 1.
                return new ReportPage(book.getResultReport(i), (ElementCase) book.getResultReport(i),
                        new int[]{rowCuts[row], rowCuts[row + 1]}, new int[]{columnCuts[column], columnCuts[column + 1]}, index + 1, count);
            }
            index -= count;
        }
        return null;
    }

    public int size() {
        int size = 0;
        for (int i = 0; cuts != null && i < cuts.length; i++) {
            size += pageCount(i);
        }
        return size;
    }

    /**
     * @return true: every report is cut when the set is made
     */
    public boolean isSizePredictable() {
        return true;
    }

    /**
     * @return this set, which keeps no pages
     */
    public PageSetProvider traverse4Export() {
        return this;
    }

    /**
     * One entry per report, in book order, with 0 for a report without pages.
     */
    public IntList getChainPageInfo() {
        IntList info = new IntList();
        for (int i = 0; cuts != null && i < cuts.length; i++) {
            info.add(pageCount(i));
        }
        return info;
    }

    /**
     * After release, size is 0 and getPage gives null, because every loop stops on null cuts.
     */
    public void release() {
        book = null;
        cuts = null;
    }

    public boolean isReleased() {
        return cuts == null;
    }
}
