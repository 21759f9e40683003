package com.fr.report.fun;

import com.fr.web.core.reserve.Operate;

/**
 * A plug-in's export format; the plug-ins register theirs under "ExportOperateProvider", and one
 * replaces the built-in format of the same mark.
 */
public interface ExportOperateProvider {

    /**
     * @return the request's "format" this answers, e.g. "pdf"
     */
    String markType();

    /**
     * @return what exports in the format
     */
    Operate operate();
}
