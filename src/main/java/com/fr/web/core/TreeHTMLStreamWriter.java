package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.io.PrintWriter;

/**
 * A tree writer bound to the writer of a page: once enabled, the table of a whole report is
 * written straight to it as well as returned.
 */
public class TreeHTMLStreamWriter extends TreeHTMLWriter {

    private PrintWriter writer;
    /**
     * Starts disabled: until enable is called, the table is only returned. There is no way back
     * once enabled.
     */
    private boolean enabled = false;

    public TreeHTMLStreamWriter(PrintWriter writer) {
        super();
        this.writer = writer;
    }

    public PrintWriter getWriter() {
        return writer;
    }

    /**
     * Makes {@link #writeReportToHtml} write its table to the writer.
     */
    public void enable() {
        this.enabled = true;
    }

    public Tag writeReportToHtml(WebReportCase wrc, int reportIndex, CellHtmlWriter cellWriter, Repository repo, String id) {
        Tag table = super.writeReportToHtml(wrc, reportIndex, cellWriter, repo, id);
        // Written on every call, so writing the same report twice writes its table twice. The
        // returned table is the same either way.
        if (enabled) {
            table.writeHtml(writer);
        }
        return table;
    }
}
