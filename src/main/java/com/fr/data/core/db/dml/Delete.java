package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * "DELETE FROM table WHERE ..." with the values of the where as parameters.
 */
public class Delete {

    private final Table table;
    private final Dialect dialect;
    private Where where;

    public Delete(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    /**
     * Must be set before execute, which both writes and binds it.
     */
    public void setWhere(Where where) {
        this.where = where;
    }

    /**
     * @return the number of rows deleted
     */
    public int execute(Connection conn) throws SQLException {
        // The DELETE text before the where has no "?", so the where's values are bound from
        // parameter 1 on.
        PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table.toStatementSQLString(dialect) + where.toStatementSQLString(dialect));
        try {
            where.applyColumnTypeValue(dialect, conn, table, ps, 1);
            return ps.executeUpdate();
        } finally {
            // Closed whether the update returns or throws.
            DBUtils.closeStatement(ps);
        }
    }
}
