package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * The base of the data models: a row is there where its index is below the row count, and a model
 * that holds its rows in memory has nothing to free.
 */
public abstract class AbstractDataModel implements DataModel {

    /**
     * A negative index is never a row. With 3 rows, indices 0 to 2 are rows and 3 is not.
     */
    public boolean hasRow(int row) throws TableDataException {
        return row >= 0 && row < getRowCount();
    }

    /**
     * Does nothing, so a subclass that holds an open source must override it.
     */
    public void release() throws Exception {
        // the rows are in memory only
    }
}
