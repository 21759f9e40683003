package com.fr.data.core.db.dml;

import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * "SELECT * FROM table WHERE ..." with the values of the where as parameters.
 */
public class Select {

    private final Table table;
    private final Where where;
    private final Dialect dialect;

    public Select(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    /**
     * @return the statement, its parameters set, for the caller to run and close
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // The where's values are bound from parameter 1 on, in the order its columns were added.
        PreparedStatement ps = conn.prepareStatement(DataCoreUtils.createSelectSQL(table, where, dialect));
        where.applyColumnTypeValue(dialect, conn, table, ps, 1);
        // Not closed here: running and closing the statement are the caller's.
        return ps;
    }
}
