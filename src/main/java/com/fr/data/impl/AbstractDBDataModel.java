package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.TableDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a query gives on a database: read all at once on first use and kept, the database
 * connection closed as soon as they are read.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {

    private final Connection database;
    private final int maxRows;
    private String[] columnNames;
    private List<Object[]> rows;

    /**
     * @param maxRows the most rows to read; 0 or less reads all
     */
    protected AbstractDBDataModel(Connection database, int maxRows) {
        this.database = database;
        this.maxRows = maxRows;
    }

    /**
     * @return the statement of the query on the connection, its values set
     */
    protected abstract PreparedStatement prepareQuery(java.sql.Connection conn) throws SQLException;

    private synchronized void load() throws TableDataException {
        if (rows != null) {
            return;
        }
        java.sql.Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            conn = database.createConnection();
            statement = prepareQuery(conn);
            if (maxRows > 0) {
                statement.setMaxRows(maxRows);
            }
            rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            List<Object[]> read = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                read.add(row);
            }
            columnNames = names;
            rows = read;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(conn);
        }
    }

    public int getColumnCount() throws TableDataException {
        load();
        return columnNames.length;
    }

    public String getColumnName(int column) throws TableDataException {
        load();
        return columnNames[column];
    }

    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        load();
        if (row < 0 || row >= rows.size() || column < 0 || column >= columnNames.length) {
            throw new TableDataException("No value at row " + row + ", column " + column + ".", null);
        }
        return rows.get(row)[column];
    }

    /**
     * Drops the rows read; a later use reads them again.
     */
    public synchronized void tryDestroy() throws SQLException {
        rows = null;
        columnNames = null;
    }

    public void release() throws Exception {
        tryDestroy();
    }
}
