package com.fr.general.data;

/**
 * A failure to read the rows of a data set.
 */
public class TableDataException extends Exception {

    /**
     * Checked, so every caller of a model must handle a failure to read.
     */
    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
