package com.fr.page;

/**
 * What a client that prints pages one at a time keeps between calls: the last page fetched (the
 * print system may ask for one page more than once) and the first page that came with the report
 * settings, which the pages fetched without them share.
 */
public class BaseSingleReportCache {

    /**
     * No page has index -1, so the first fetch can never be mistaken for a repeat.
     */
    private int oldIndex = -1;
    private ReportPageProvider oldReportPage;
    private ReportPageProvider firstRSSPage;

    /**
     * @return the index of the last page fetched, -1 before any
     */
    public int getOldIndex() {
        return oldIndex;
    }

    public ReportPageProvider getOldReportPage() {
        return oldReportPage;
    }

    /**
     * The page and its index are set together, so getOldReportPage always belongs to getOldIndex.
     */
    public void setOldReportPage(ReportPageProvider page, int index) {
        this.oldReportPage = page;
        this.oldIndex = index;
    }

    /**
     * @return the first page fetched with the report settings, null before it
     */
    public ReportPageProvider getFirstRSSPage() {
        return firstRSSPage;
    }

    public void setFirstRSSPage(ReportPageProvider page) {
        this.firstRSSPage = page;
    }
}
