package com.fr.web.core.reserve;

import com.fr.io.collection.ExportCollection;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What one export format does: it sets the response headers of its file and makes the collection
 * that writes the session's report in it. {@link ExportFactory} keeps one by the request's format.
 */
public interface Operate {

    /**
     * Sets the content type and the download headers of the format's file.
     *
     * @param fileName the file name without extension, encoded for the header
     * @param useUTF8  true where the file is shown in the page rather than downloaded
     */
    void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8);

    /**
     * @return the collection with the format's exporter and record type
     */
    ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
                                      ReportSessionIDInfor sessionIDInfor, String format);
}
