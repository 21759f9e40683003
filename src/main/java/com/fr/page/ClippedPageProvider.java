package com.fr.page;

import com.fr.report.elementcase.ElementGetter;

/**
 * The part of an element case a page shows: its rows and columns counted from the page's first,
 * the cells on them placed so and cut to the page, and the floating elements that start on it.
 */
public interface ClippedPageProvider extends ElementGetter {
}
