package com.fr.page;

/**
 * Makes the pages of a result when they are asked for.
 */
public interface PageSetCreater {

    /**
     * Returns the pages of the result; how to read them is set out on PageSetProvider.
     */
    PageSetProvider createPageSet();
}
