package com.fr.report.fun;

import com.fr.stable.fun.mark.Immutable;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * A plug-in that writes, after a page, its own notice of the registration in place of the
 * server's.
 */
public interface ExportRegInfoProcessor extends Immutable {

    /**
     * The name of the XML tag this kind of plug-in is written under.
     */
    String XML_TAG = "ExportRegInfoProcessor";

    /**
     * Writes the notice after the page.
     */
    void addPromptDiv(HttpServletRequest req, PrintWriter writer);
}
