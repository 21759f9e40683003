package com.fr.stable.web;

/**
 * What a page writer asks of the browser of a request.
 */
public interface BrowserProvider {

    /**
     * @return true for Internet Explorer before 9
     */
    boolean isLowIEVersion();
}
