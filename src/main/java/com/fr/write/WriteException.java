package com.fr.write;

/**
 * A write of report data to a database that failed.
 */
public class WriteException extends Exception {

    public WriteException(String message) {
        super(message);
    }

    /**
     * The cause keeps the underlying error and its stack trace.
     */
    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
