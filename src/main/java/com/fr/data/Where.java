package com.fr.data;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.StringUtils;

/**
 * The WHERE clause of the batch writes: besides the plain clause, it can join groups of columns
 * by OR (one group a row), and write itself with its values in, which tells rows of the same key
 * apart.
 */
public class Where extends com.fr.data.core.db.dml.Where {

    /**
     * @param join 1 to start a new group, joined to the groups before by OR; 0 to join the column
     *             to its group by AND
     */
    public void addColumn(String columnName, int columnType, int compare, Object value, int join) {
        // The comparison argument is not stored. Every column is added with the Column defaults.
        columns.add(new Column(columnName, columnType, value, join == 1));
    }

    /**
     * @return the clause with the values written in, e.g. " WHERE (ID = 3 AND NAME = 'a')"
     */
    public String toNormalSQLString(Dialect dialect) {
        return toSQLString(dialect, true);
    }

    /**
     * @return whether every column of the where has a value (not null nor empty), so that it finds
     * the rows of a key
     */
    public static boolean validateWithoutEmptyCondition(Where where) {
        // A where with no columns passes. Text "null" is not treated as empty, since only a null
        // value counts.
        for (Column column : where.columns) {
            if (column.isNull() || StringUtils.isEmpty(String.valueOf(column.value))) {
                return false;
            }
        }
        return true;
    }
}
