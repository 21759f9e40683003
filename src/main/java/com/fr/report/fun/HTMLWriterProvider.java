package com.fr.report.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;

/**
 * A plug-in that writes the cells of a page in HTML for the requests it accepts.
 */
public interface HTMLWriterProvider extends Immutable {

    /**
     * The name of the XML tag this kind of plug-in is written under.
     */
    String XML_TAG = "HTMLWriterProvider";

    /**
     * @return true where the plug-in writes the page of the request
     */
    boolean accept(Repository repo);

    /**
     * @return the writer of the page
     */
    HTMLWriter getWriter();
}
