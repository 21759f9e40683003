package com.fr.general.data;

import com.fr.data.AbstractDataModel;

/**
 * The rows of a data set: columns by 0-based index, rows by 0-based index.
 */
public interface DataModel {

    /** A model of no columns and no rows. */
    DataModel EMPTY_DATAMODEL = new AbstractDataModel() {
        public int getColumnCount() {
            return 0;
        }

        // Every index is out of range for the empty model, so these lookups throw rather than
        // return null.
        public String getColumnName(int column) {
            throw new IndexOutOfBoundsException("column " + column);
        }

        // A row count of 0 means callers looping up to the count never reach getValueAt.
        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int row, int column) {
            throw new IndexOutOfBoundsException("row " + row);
        }
    };

    int getColumnCount() throws TableDataException;

    String getColumnName(int column) throws TableDataException;

    /**
     * @return whether there is a row of that index
     */
    boolean hasRow(int row) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int row, int column) throws TableDataException;

    /**
     * Frees what the model holds (database connections, cached rows).
     */
    void release() throws Exception;
}
