package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;

/**
 * What the Excel export takes from a page.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * @return the part of the page that holds its cells, null where the page has none
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        if (page == null) {
            return null;
        }
        ClippedPageProvider[] parts = page.getPages();
        // Only the first part is taken, and a null or empty array counts as a page without cells.
        return parts == null || parts.length == 0 ? null : parts[0];
    }
}
