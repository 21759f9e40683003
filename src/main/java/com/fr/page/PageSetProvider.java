package com.fr.page;

/**
 * The pages of a result, in the order they are shown and printed.
 */
public interface PageSetProvider {

    /**
     * @param index the index of the page, from 0
     * @return the page, null past the last one
     */
    ReportPageProvider getPage(int index);

    /**
     * @return the number of pages, where {@link #isSizePredictable} says it is known
     */
    int size();

    /**
     * @return true where the number of pages is known before the pages are made
     */
    boolean isSizePredictable();

    /**
     * Lets go of the result and the pages; the set gives no page after.
     */
    void release();
}
