package com.fr.general.data;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;

import java.io.Serializable;

/**
 * A column of a data set, named as the data set names it.
 */
public class TableDataColumn implements Serializable {

    private final String name;

    private TableDataColumn(String name) {
        this.name = name;
    }

    public static TableDataColumn createColumn(String name) {
        return new TableDataColumn(name);
    }

    public static String getColumnName(TableDataColumn column) {
        // A null column gives a null name instead of throwing.
        return column == null ? null : column.name;
    }

    /**
     * @return the index of the column in the model, whatever the case of its name; -1 where the
     * model has no such column
     */
    public int getColumnIndex(DataModel model, Calculator calculator) {
        // A failure to read the column names counts as the column being absent: -1, as for a name
        // that matches none.
        try {
            for (int i = 0; i < model.getColumnCount(); i++) {
                if (ComparatorUtils.tableDataColumnNameEquals(name, model.getColumnName(i))) {
                    return i;
                }
            }
        } catch (TableDataException e) {
            return -1;
        }
        return -1;
    }

    public boolean equals(Object obj) {
        // Equality is by name through ComparatorUtils.equals, while getColumnIndex matches with
        // tableDataColumnNameEquals. hashCode follows the name.
        return obj instanceof TableDataColumn && ComparatorUtils.equals(name, ((TableDataColumn) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
