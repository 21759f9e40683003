package com.fr.page;

import com.fr.stable.ColumnRow;

/**
 * The page attributes of an element case: the frozen corner of its grid.
 */
public interface ReportPageAttrProvider {

    /**
     * @return the first cell that scrolls; the rows above and columns left of it stay in view, null for none
     */
    ColumnRow getFreezeColumnRow();

    /**
     * Sets the cell that getFreezeColumnRow returns.
     */
    void setFreezeColumnRow(ColumnRow columnRow);

    /**
     * @return true where nothing is set, so the case pages and scrolls as a plain grid
     */
    boolean isUnUsed();
}
