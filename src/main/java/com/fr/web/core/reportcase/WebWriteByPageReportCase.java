package com.fr.web.core.reportcase;

import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one page of a report that is filled in page by page: the report is cut into pages
 * of the rows that fit the height of its paper, less the margins, header and footer.
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase {

    /**
     * Empty when every row fits one page, which makes a single page.
     */
    private List<Integer> breakRowIndexList = new ArrayList<Integer>();

    /**
     * @param page the page, from 1; one below counts as 1, one past the last as the last
     */
    public WebWriteByPageReportCase(ECReport report, Repository repository, int page) {
        super(report, repository);
        ReportSettingsProvider settings = ReportUtils.getReportSettings(report);
        PaperSettingProvider paper = settings.getPaperSetting();
        // Measured in FU, like the row heights it is compared with.
        long room = ReportUtils.getPaperHeight(paper).subtract(paper.getMargin().getTop()).subtract(paper.getMargin().getBottom())
                .subtract(settings.getHeaderHeight()).subtract(settings.getFooterHeight()).toFU();
        int start = 0;
        long used = 0;
        for (int i = 0; i < report.getRowCount(); i++) {
            long size = report.getRowHeight(i).toFU();
            // A break comes only after at least one row on the page, so a row taller than the room
            // still gets a page; with room 100 and rows of 40, 40 and 40, row 2 breaks, giving
            // pages of rows 0-1 and row 2.
            if (used + size > room && i > start) {
                breakRowIndexList.add(i);
                start = i;
                used = 0;
            }
            used += size;
        }
        // The page clamped to 1 to getTotalPage() and made a 0-based index.
        int index = Math.min(Math.max(page, 1), getTotalPage()) - 1;
        // A page runs from the break before it, or row 0, to its own break, or the last row.
        setRows(index == 0 ? 0 : breakRowIndexList.get(index - 1),
                index < breakRowIndexList.size() ? breakRowIndexList.get(index) : report.getRowCount());
    }

    /**
     * @return the first row of each page after the first
     */
    public List<Integer> getBreakRowIndexList() {
        return breakRowIndexList;
    }

    public int getTotalPage() {
        return breakRowIndexList.size() + 1;
    }
}
