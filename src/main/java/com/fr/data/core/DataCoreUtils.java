package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;

/**
 * Helpers over data sets.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * @return the data set of that name in the calculation's own source (its template), else among
     * the server's data sets; null where neither has it
     */
    public static TableData getTableData(Calculator calculator, String name) {
        // A data set in the calculation's own source hides a server data set of the same name.
        TableDataSource source = calculator == null ? null : (TableDataSource) calculator.getAttribute(TableDataSource.KEY);
        TableData tableData = source == null ? null : source.getTableData(name);
        return tableData != null ? tableData : DatasourceManager.getProviderInstance().getTableData(name);
    }

    /**
     * @param where the rows to select, null for all
     * @return "SELECT * FROM table WHERE ...", the values of the where as parameters
     */
    public static String createSelectSQL(Table table, Where where, Dialect dialect) {
        // The where's values are left as statement parameters, not written in, so they must be set
        // on the statement.
        return "SELECT * FROM " + table.toStatementSQLString(dialect) + (where == null ? "" : where.toStatementSQLString(dialect));
    }

    /**
     * @return a query of no rows that gives the table's columns
     */
    public static String createColumnSelectSQL(Table table, Dialect dialect) {
        // 1 = 0 is false for every row, so the query gives the column metadata and no rows.
        return createSelectSQL(table, null, dialect) + " WHERE 1 = 0";
    }
}
