package com.fr.data;

import java.util.Map;

/**
 * What a {@link Verifier} found on a report: its status, its message and the cells at fault.
 */
public class VerifyResult {

    private final Verifier.Status type;
    private final String message;
    private final String[] columnRows;
    private final Map sheetColumnRowMap;

    /**
     * The array and map are kept as given, not copied.
     */
    public VerifyResult(Verifier.Status type, String message, String[] columnRows, Map sheetColumnRowMap) {
        this.type = type;
        this.message = message;
        this.columnRows = columnRows;
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    public Verifier.Status getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the names of the cells at fault on the checked sheet ("B2")
     */
    public String[] getColumnRows() {
        // On success this is empty, not null. The message and the other-sheet map are null.
        return columnRows;
    }

    /**
     * @return the cells at fault that the check reads on other sheets (a sheet's index with the
     * set of its ColumnRows), null where it reads none
     */
    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }
}
