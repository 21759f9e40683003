package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.data.impl.Connection;
import com.fr.general.DateUtils;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Helpers over JDBC: closing quietly, tables and columns of a database.
 */
public class DBUtils {

    private DBUtils() {
    }

    /**
     * @return whether the database has a table (or view) of that name, whatever its case; false
     * where the database can't be reached
     */
    public static boolean isExsitedTable(Connection database, String tableName) {
        java.sql.Connection conn = null;
        ResultSet rs = null;
        try {
            conn = database.createConnection();
            // Nulls ask for every table and view of every catalog and schema. The name is trimmed
            // and compared without case, and the first match returns.
            rs = conn.getMetaData().getTables(null, null, null, null);
            while (rs.next()) {
                if (tableName.trim().equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure, including an unreachable database, is logged and answered with false.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            // The result set is closed before its connection.
            closeResultSet(rs);
            closeConnection(conn);
        }
    }

    /**
     * @return the names of the columns the query gives, none where it fails
     */
    public static String[] checkInColumnNames(java.sql.Connection conn, Dialect dialect, String sql) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement(sql);
            // Only the metadata is read, so at most one row is fetched.
            statement.setMaxRows(1);
            rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // Labels give the query's aliases, not the base column names. JDBC columns start
                // at 1.
                names[i] = meta.getColumnLabel(i + 1);
            }
            return names;
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return new String[0];
        } finally {
            closeResultSet(rs);
            closeStatement(statement);
        }
    }

    /**
     * @return the name and type of each column the query gives
     */
    public static ColumnInformation[] checkInColumnInformation(java.sql.Connection conn, Dialect dialect, String sql) throws SQLException {
        // An error preparing or running the query passes to the caller. The statement is closed
        // either way.
        PreparedStatement statement = conn.prepareStatement(sql);
        try {
            ResultSetMetaData meta = statement.executeQuery().getMetaData();
            ColumnInformation[] columns = new ColumnInformation[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = new ColumnInformation(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1));
            }
            return columns;
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * Sets a value to a parameter of a statement that writes the column: null, Primitive.NULL and
     * (but for a text column) "" as SQL NULL; text into a number or date column is converted first.
     *
     * @param defValue   the value the column was configured with (a cell, a formula), for the error
     * @param columnType the column's {@link Types} type, 0 where it is not known
     * @throws ColumnMismatchException where the value does not fit the column's type
     */
    public static void applyColumnTypeValue(Dialect dialect, java.sql.Connection conn, Table table, String columnName, Object defValue,
                                            PreparedStatement ps, int index, int columnType, Object value) throws SQLException {
        boolean text = columnType == Types.CHAR || columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR
                || columnType == Types.NCHAR || columnType == Types.NVARCHAR || columnType == Types.CLOB || columnType == Types.NCLOB;
        // "" becomes NULL only for a non-text column, so a text column keeps an empty string.
        if (value == null || value == Primitive.NULL || (!text && "".equals(value))) {
            // With the type unknown (0), Types.NULL is sent.
            ps.setNull(index, columnType == 0 ? Types.NULL : columnType);
            return;
        }
        try {
            switch (columnType) {
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
                    // Text is trimmed and read as a BigDecimal, so " 12.5 " becomes 12.5. "abc"
                    // throws NumberFormatException.
                    ps.setObject(index, value instanceof Number ? value : new BigDecimal(value.toString().trim()));
                    return;
                case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                    // DATE and TIME columns also get a full Timestamp, converted from a Date or
                    // parsed from text.
                    ps.setTimestamp(index, new Timestamp((value instanceof Date ? (Date) value : DateUtils.string2Date(value.toString(), false)).getTime()));
                    return;
                default:
                    // A non-text value for a text column is sent as its toString(), so 5 becomes
                    // "5". Other types are passed unchanged.
                    ps.setObject(index, text && !(value instanceof String) ? value.toString() : value);
            }
        } catch (RuntimeException e) {
            throw new ColumnMismatchException("The value " + value + " (" + defValue + ") does not fit column "
                    + columnName + " of " + table + ": " + e.getMessage(), e);
        }
    }

    /**
     * Undoes the connection's uncommitted changes; a failure is logged.
     */
    public static void rollback(java.sql.Connection conn) {
        // With no connection, nothing happens. A failed rollback is logged, not thrown, so callers
        // go on to close.
        try {
            if (conn != null) {
                conn.rollback();
            }
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeConnection(java.sql.Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
