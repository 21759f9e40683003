package com.fr.web.core.reserve;

import com.fr.io.collection.ExportCollection;
import com.fr.report.fun.ExportExtensionProcessor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The export extension used where no plug-in gives one: it names the file after the request or the
 * session and hands the collection on to the operation {@link ExportFactory} keeps for the format.
 */
public class DefaultExportExtension implements ExportExtensionProcessor {

    /**
     * The name comes from the request's "__filename__", then the session's, then the session's web
     * title with whitespace and commas turned into underscores ("Sales Q1" gives "Sales_Q1").
     */
    public String fileName(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "__filename__");
        // Only a missing request parameter falls back to the session's.
        if (fileName == null) {
            Object name = sessionIDInfor.getParameterValue("__filename__");
            fileName = name == null ? null : name.toString();
        }
        if (fileName == null) {
            // Each whitespace character and each comma becomes one underscore: "a, b" gives
            // "a__b".
            fileName = sessionIDInfor.getWebTitle().replaceAll("\\s", "_").replaceAll(",", "_");
        }
        // URLEncoder turns spaces into "+", so they are made "%20"; a "+" in the name is already
        // "%2B" and stays so. "a b" gives "a%20b".
        return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }

    public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
                                             ReportSessionIDInfor sessionIDInfor, String format,
                                             String fileName, boolean jsIsHyperLink) throws Exception {
        // No operation is kept for the format.
        Operate operate = ExportFactory.getOperate(format);
        if (operate == null) {
            // no record type: the collection answers the format as unknown
            return ExportCollection.create();
        }
        // The headers are set before the collection is made.
        operate.setContent(req, res, fileName, jsIsHyperLink);
        return operate.createCollection(req, res, sessionIDInfor, format);
    }
}
