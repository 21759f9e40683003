package com.fr.page;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a report page as XML, for a client that prints it, and reads it back there.
 */
public interface PageXmlProvider {

    /**
     * Writes the page.
     *
     * @param withSettings true where the page settings of its report are written too; a client
     *                     that has them from a page before asks without
     */
    void xmlizable(ReportPageProvider page, OutputStream out, boolean withSettings) throws Exception;

    /**
     * @return the page the XML holds
     * @throws IOException where the text is no page XML
     */
    ReportPageProvider deXmlizable(String xml) throws IOException;
}
