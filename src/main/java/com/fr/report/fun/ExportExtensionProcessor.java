package com.fr.report.fun;

import com.fr.io.collection.ExportCollection;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Names the file an export of a report session gives and makes what exports it; a plug-in may
 * register one under "ExportExtensionProcessor" in place of the default.
 */
public interface ExportExtensionProcessor {

    /**
     * @return the name of the export file, encoded for the download header
     */
    String fileName(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception;

    /**
     * Sets the response headers of the format and makes the collection that exports the session in
     * it.
     *
     * @param format        the request's "format", e.g. "pdf" or "excel"
     * @param jsIsHyperLink true where the export is shown embedded in a page rather than downloaded
     * @return the collection; one without record type where the format is unknown
     */
    ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
                                      ReportSessionIDInfor sessionIDInfor, String format,
                                      String fileName, boolean jsIsHyperLink) throws Exception;
}
