package com.fr.web.core;

import com.fr.main.FineBook;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.fun.IOFileAttrMark;

import java.util.Map;

/**
 * The session of a viewed report: its template and result, their pages and page sets.
 */
public interface ReportSession {

    /**
     * The id requests carry to reach this session again.
     */
    String getSessionID();

    /**
     * @return the title of the session's page
     */
    String getWebTitle();

    /**
     * @return the template, or the result where the template was let go of
     */
    FineBook getContextBook();

    /**
     * @return who runs the template and shows its result
     */
    Actor getActor();

    /**
     * @return the template's parameters with the values the session executes with
     */
    Map getParameterMap();

    /**
     * @return the attribute the template's file carries under the name, null where there is none
     */
    IOFileAttrMark getIOFileAttrMark(String attrMarkName);

    /**
     * Lets go of the pages of the result and of the result, so that the next request computes it again.
     */
    void clearPageSet();

    /**
     * Lets go of the pages of the print preview.
     */
    void clearPrintPreviewPageSet();

    /**
     * Lets go of what was measured of the session's computation.
     */
    void clearPerformanceInfo();
}
