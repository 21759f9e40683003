package com.fr.web.output.exception;

/**
 * A failure while a report's content is written out.
 */
public class OutputException extends Exception {

    /**
     * The cause is kept so the log shows the failure beneath.
     */
    public OutputException(String message, Throwable cause) {
        super(message, cause);
    }
}
