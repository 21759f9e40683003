package com.fr.page;

import com.fr.cache.list.IntList;

/**
 * The pages of the reports of a result book one after another: those of the first report, then
 * those of the second, ...
 */
public interface PageSetChainProvider extends PageSetProvider {

    /**
     * @return the pages for one pass through them, e.g. to export or print them
     */
    PageSetProvider traverse4Export();

    /**
     * @return the number of pages of each report, in the order of the reports
     */
    IntList getChainPageInfo();

    /**
     * @return true once {@link #release} let go of the pages
     */
    boolean isReleased();
}
