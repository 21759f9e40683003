package com.fr.report.report;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

/**
 * A result report shown for analysis: its rows and columns can be sorted and filtered.
 */
public interface AnalyReport extends ResultECReport {

    /**
     * Writes the table of the report's cells into the tag.
     */
    void writeHtml(Tag parent, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repo);
}
