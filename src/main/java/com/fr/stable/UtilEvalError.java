package com.fr.stable;

/**
 * A formula that could not be parsed or evaluated.
 */
public class UtilEvalError extends Exception {

    public UtilEvalError(String message) {
        super(message);
    }

    /**
     * Keeps the failure beneath as its cause.
     */
    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
