package com.fr.web.output.html.chwriter;

import com.fr.page.ReportSettingsProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;

/**
 * Writes the cells of a page to be viewed, or printed from the browser.
 */
public class PageCellWriter extends CellHtmlWriter {

    /**
     * Fixed at construction, so one writer never mixes printed and viewed cells.
     */
    private final boolean isPrint;

    /**
     * @param isPrint true where the page is printed: a painter is then drawn as an image
     */
    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean isPrint) {
        super(repo, reportIndex, reportSettings);
        this.isPrint = isPrint;
    }

    protected void writePaintable(Object value, StyleWithSize ss, Tag tag) {
        // Printing draws a painter as an image through the print variant; viewing takes the other
        // one.
        if (isPrint) {
            ReportHTMLWriterUtils.value2PaintableTag4Print(value, ss, tag, repo);
        } else {
            ReportHTMLWriterUtils.value2PaintableTag(value, ss, tag, repo);
        }
    }
}
