package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.impl.Connection;
import com.fr.log.FRLoggerFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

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
            rs = conn.getMetaData().getTables(null, null, null, null);
            while (rs.next()) {
                if (tableName.trim().equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            closeResultSet(rs);
            closeConnection(conn);
        }
    }

    /**
     * @return the names of the columns the query gives, null where it fails
     */
    public static String[] checkInColumnNames(java.sql.Connection conn, Dialect dialect, String sql) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement(sql);
            statement.setMaxRows(1);
            rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            return names;
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            closeResultSet(rs);
            closeStatement(statement);
        }
    }

    /**
     * Undoes the connection's uncommitted changes; a failure is logged.
     */
    public static void rollback(java.sql.Connection conn) {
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
