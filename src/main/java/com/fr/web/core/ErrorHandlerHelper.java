package com.fr.web.core;

/**
 * Holds the error handler the web answers use.
 */
public class ErrorHandlerHelper {

    /**
     * ErrorHandler has no fields, so one instance serves every request.
     */
    private static ErrorHandler errorHandler = new ErrorHandler();

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
