package com.fr.web;

/**
 * A weblet could not make what the request views, e.g. its template is refused or not there.
 */
public class WebletException extends Exception {

    /**
     * Carries the message alone; ReportCacheManager passes on only the failure's message.
     */
    public WebletException(String message) {
        super(message);
    }
}
