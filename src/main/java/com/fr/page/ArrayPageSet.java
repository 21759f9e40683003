package com.fr.page;

/**
 * The page set of pages already made, as those of a print preview sent one by one.
 */
public class ArrayPageSet implements PageSetProvider {

    private ReportPageProvider[] pages;

    /**
     * @param renumber true to number the pages anew as the pages of this set, false to keep the
     *                 numbers they have in their report
     */
    public ArrayPageSet(ReportPageProvider[] pages, boolean renumber) {
        // The array is kept, not copied, so renumbering below changes the caller's pages too.
        this.pages = pages;
        for (int i = 0; renumber && i < pages.length; i++) {
            // With three pages, they become pages 1, 2 and 3, each with 3 as the total.
            pages[i].setCurrentPageNumber(i + 1);
            pages[i].setTotalPages(pages.length);
        }
    }

    /**
     * @return the page at the index, null past the last
     */
    public ReportPageProvider getPage(int index) {
        return index >= 0 && index < pages.length ? pages[index] : null;
    }

    public int size() {
        return pages.length;
    }

    public boolean isSizePredictable() {
        return true;
    }

    public void release() {
        // After release, size() is 0 and getPage gives null for every index.
        pages = new ReportPageProvider[0];
    }
}
