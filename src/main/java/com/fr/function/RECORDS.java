/*
 * Reads one column of a table from a named data connection and returns either every value as an
 * FArray or the value in one 1-based row. run checks the argument count and picks out the optional
 * row number. records then resolves the connection, confirms the table exists, and lists its
 * columns. It chooses the column by number or by name and runs a single-column query. After the
 * JDBC connection opens, each return path closes it through DBUtils or release, and lookup
 * failures give Primitive.NULL.
 */
package com.fr.function;

import com.fr.base.RestrictScript;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@RestrictScript
public class RECORDS
extends AbstractFunction {
    private static final int FOUR_ARG = 4;

    @Override
    public Object run(Object[] args) {
        // Only three or four arguments are accepted; any other count gives Primitive.ERROR_NAME.
        if (args.length < 3 || args.length > 4) {
            return Primitive.ERROR_NAME;
        }
        String connection = args[0].toString();
        String table = args[1].toString();
        Object field = args[2];
        Object limit = null;
        // -1 selects whole-column mode. It stays -1 when the fourth argument is absent or not an
        // Integer, so a Double such as 2.0 also returns the full column.
        int recordNumber = -1;
        if (args.length == 4) {
            limit = args[3];
            if (limit instanceof Integer) {
                recordNumber = Integer.parseInt(limit.toString());
            }
        }
        return this.records(connection, table, field, recordNumber);
    }

    /**
     * Null names, an unknown connection name or a missing table all end with Primitive.NULL before
     * any query runs.
     */
    private Object records(String connectionName, String tableName, Object fieldName, int recordNumber) {
        FArray result = new FArray();
        if (fieldName == null || tableName == null || connectionName == null) {
            return Primitive.NULL;
        }
        Connection conn = DatasourceManager.getProviderInstance().getConnection(connectionName);
        if (conn == null) {
            return Primitive.NULL;
        }
        java.sql.Connection connection = this.getConnection(conn);
        if (!DBUtils.isExsitedTable(conn, tableName)) {
            DBUtils.closeConnection(connection);
            return Primitive.NULL;
        }
        int columnNumber = 0;
        String allColumnSQL = "select * from " + tableName;
        // The "select *" text is used only to learn the column names, which serve both number
        // lookup and name matching.
        String[] allColumnName = DBUtils.checkInColumnNames(connection, DialectFactory.generateDialect(connection), allColumnSQL);
        String querySQL;
        // An Integer field is a 1-based column position. With columns name, start and end, field 2
        // maps to allColumnName[1], "start", giving "select start from task". A field of 0 or 4
        // gives Primitive.NULL.
        if (fieldName instanceof Integer) {
            columnNumber = Integer.parseInt(fieldName.toString());
            if (allColumnName == null || columnNumber < 1 || columnNumber > allColumnName.length) {
                DBUtils.closeConnection(connection);
                return Primitive.NULL;
            }
            querySQL = "select " + allColumnName[columnNumber - 1] + " from " + tableName;
        } else {
            // Any other field is matched by its trimmed text against the column names, ignoring
            // case, so " END " finds "end".
            String columnName = this.findColumnName(allColumnName, fieldName.toString());
            if (columnName == null) {
                DBUtils.closeConnection(connection);
                return Primitive.NULL;
            }
            querySQL = "select " + columnName + " from " + tableName;
        }
        PreparedStatement preparedStatement = this.getPreparedStatement(connection, querySQL);
        ResultSet rs = this.getResultSet(preparedStatement);
        // A null result set covers both a failed prepare and a failed query, because both helpers
        // log the error and return null instead of throwing.
        if (rs == null) {
            this.release(connection, preparedStatement, rs);
            return Primitive.NULL;
        }
        try {
            if (recordNumber < 0) {
                this.addColumnValue(fieldName, result, allColumnName, columnNumber, rs);
            } else {
                // Returning from inside try still runs finally, so resources are released before
                // the single value reaches the caller.
                return this.dealRowColumnValue(fieldName, recordNumber, result, allColumnName, columnNumber, rs);
            }
        }
        catch (SQLException e) {
            // An SQL error while reading rows is logged, and the values collected so far are
            // returned.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        finally {
            this.release(connection, preparedStatement, rs);
        }
        return result;
    }

    /**
     * Returns the column's declared spelling, so the generated query uses that name. A null list
     * or no match returns null.
     */
    private String findColumnName(String[] columnNames, String fieldName) {
        if (columnNames == null) {
            return null;
        }
        String name = fieldName.trim();
        for (String columnName : columnNames) {
            if (columnName != null && columnName.equalsIgnoreCase(name)) {
                return columnName;
            }
        }
        return null;
    }

    /**
     * Counts rows from 1 and returns the value in the row whose count equals recordNumber. With
     * rows (a, 2008, 2009) and (b, 2009, 2012), column 2 and row 2 give 2009. A recordNumber of 0,
     * or one past the last row, never matches, so the empty FArray comes back.
     */
    private Object dealRowColumnValue(Object fieldName, int recordNumber, FArray result, String[] allColumnName, int columnNumber, ResultSet rs) throws SQLException {
        int cursor = 0;
        while (rs.next()) {
            if (++cursor != recordNumber) continue;
            if (fieldName instanceof Integer) {
                return rs.getObject(allColumnName[columnNumber - 1]);
            }
            return rs.getObject(fieldName.toString());
        }
        return result;
    }

    /**
     * Closes in reverse order of opening: result set, statement, then connection.
     */
    private void release(java.sql.Connection connection, PreparedStatement preparedStatement, ResultSet rs) {
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(preparedStatement);
        DBUtils.closeConnection(connection);
    }

    /**
     * Appends one value per row, in result-set order, to the shared FArray.
     */
    private void addColumnValue(Object fieldName, FArray result, String[] allColumnName, int columnNumber, ResultSet rs) throws SQLException {
        while (rs.next()) {
            if (fieldName instanceof Integer) {
                result.add(rs.getObject(allColumnName[columnNumber - 1]));
                continue;
            }
            result.add(rs.getObject(fieldName.toString()));
        }
    }

    /**
     * Gives null when the statement is null or executeQuery throws.
     */
    private ResultSet getResultSet(PreparedStatement preparedStatement) {
        ResultSet rs = null;
        try {
            rs = preparedStatement == null ? null : preparedStatement.executeQuery();
        }
        catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return rs;
    }

    private PreparedStatement getPreparedStatement(java.sql.Connection connection, String querySQL) {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement(querySQL);
        }
        catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return preparedStatement;
    }

    private java.sql.Connection getConnection(Connection conn) {
        java.sql.Connection connection = null;
        try {
            connection = conn.createConnection();
        }
        catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return connection;
    }

    @Override
    public Function.Type getType() {
        return Function.REPORT;
    }

    @Override
    public String getCN() {
        return "RECORDS(connection, table,field):\u8fd4\u56de\u6570\u636e\u5e93\u8868table\u4e2d\u5b57\u6bb5\u540dfield\u4e0b\u7684\u6240\u6709\u5143\u7d20\u3002\n\u793a\u4f8b\uff1a\n\u6570\u636e\u5e93BASE\u4e2d\u6709\u4e2a\u540d\u53ebtask\u7684\u8868\u7684\u5185\u5bb9\u5982\u4e0b\uff1a\nname start  end\na    2008   2009\nb    2009   2012\n\u90a3\u4e48RECORDS(\"BASE\",\"task\",\"end\")\u7b49\u4e8e[2009,2012].\n\nRECORDS(connection, table,field,row)\u8fd4\u56detable\u4e2dfield\u5b57\u6bb5\u4e0b\u7684\u7b2crow\u884c\u7684\u8bb0\u5f55\uff0cfield\u53ef\u4ee5\u4e3a\u5217\u540d\u4e5f\u53ef\u4ee5\u4e3a\u5217\u53f7\u3002\n    RECORDS(\"BASE\",\"task\",\"end\",2)\u7b49\u4e8e2012.\n    RECORDS(\"BASE\",\"task\",2,2)\u7b49\u4e8e2009.";
    }

    @Override
    public String getEN() {
        return "RECORDS(connection, table,field):Return a list of database table field name in the field of all elements\nExample\uff1a\nThe BASE Database has a table by the name of the task content  as follows:\nname start  end\na    2008   2009\nb    2009   2012\nRECORDS(\"BASE\",\"task\",\"end\") = [2009,2012].\n\nRECORDS(connection, table,field,row)Return the first row record from the field of the table, the field can be  the column name or the column number\u3002\n    RECORDS(\"BASE\",\"task\",\"end\",2) = 2012.\n    RECORDS(\"BASE\",\"task\",2,2)= 2009.";
    }
}
