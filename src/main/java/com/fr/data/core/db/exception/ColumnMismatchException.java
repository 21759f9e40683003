package com.fr.data.core.db.exception;

import java.sql.SQLException;

/**
 * A value that does not fit the type of the column it is written to (text into a number column).
 */
public class ColumnMismatchException extends SQLException {

    /**
     * The cause keeps the error the write first failed with.
     */
    public ColumnMismatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
