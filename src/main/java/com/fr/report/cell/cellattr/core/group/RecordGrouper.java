package com.fr.report.cell.cellattr.core.group;

import com.fr.base.FRContext;
import com.fr.data.impl.Grouper;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * A way for a data column to put its rows into groups, kept in XML under its class.
 */
public abstract class RecordGrouper implements Grouper, XMLable {

    /**
     * @return the value of the row in the column, the row number from 1 for column -1, null where
     * it can't be read
     */
    protected static Object valueAt(DataModel model, int row, int column) {
        try {
            // Column -1 gives the row number itself, counted from 1, so row 0 reads as 1 and row 9
            // as 10.
            return column == -1 ? Integer.valueOf(row + 1) : model.getValueAt(row, column);
        } catch (TableDataException e) {
            // A row that can't be read is logged and grouped under null, so the grouping goes on.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the groups of the values and, at the same index, their rows
     */
    protected static Group[] toGroups(List values, List<List<Integer>> rows) {
        // The group count follows values; rows must hold a list at each of those indexes, or get
        // throws.
        Group[] groups = new Group[values.size()];
        for (int i = 0; i < groups.length; i++) {
            List<Integer> list = rows.get(i);
            int[] array = new int[list.size()];
            for (int j = 0; j < array.length; j++) {
                array[j] = list.get(j);
            }
            groups[i] = new Group(values.get(i), array);
        }
        return groups;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
