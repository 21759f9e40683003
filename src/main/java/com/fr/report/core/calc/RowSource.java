package com.fr.report.core.calc;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Gives the rows of a data set that a formula takes: all of them, unless a subclass narrows them to
 * those of the cell being worked out.
 */
public class RowSource {

    public int[] getSourceRows(DataModel model) {
        try {
            return IntList.getRangeFromCache(model.getRowCount());
        } catch (TableDataException e) {
            // A model whose rows cannot be counted gives no rows, once the error is logged.
            FRContext.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }
}
