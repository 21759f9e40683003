package com.fr.data.impl;

import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.TableDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows a query gives on a database: read all at once on first use and kept, the database
 * connection closed as soon as they are read.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {

    /**
     * This is the project's Connection, not JDBC's. It makes a new JDBC connection on each load.
     */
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

    /**
     * Synchronized so that two threads first reading at once don't both run the query. The second
     * finds rows set and returns.
     */
    private synchronized void load() throws TableDataException {
        // Non-null rows mean loaded. tryDestroy sets them back to null to force another read.
        if (rows != null) {
            return;
        }
        java.sql.Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            conn = database.createConnection();
            statement = prepareQuery(conn);
            // 0 or less leaves the driver's limit alone, so all rows are read.
            if (maxRows > 0) {
                statement.setMaxRows(maxRows);
            }
            rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // JDBC columns count from 1. The label takes an alias, so "a AS x" names the
                // column x.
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
            // Both are set only once every row is read. A failure part way leaves the model
            // unloaded, and the next use tries again.
            columnNames = names;
            rows = read;
        } catch (Exception e) {
            // Any failure, from the connection or the query, comes out as a TableDataException
            // keeping its cause.
            throw new TableDataException(e.getMessage(), e);
        } finally {
            // Closed in reverse order of opening, even on failure. The rows are in memory, so the
            // connection is no longer needed.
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
        // A bad index gives a TableDataException rather than an index error from the list or
        // array.
        if (row < 0 || row >= rows.size() || column < 0 || column >= columnNames.length) {
            throw new TableDataException("No value at row " + row + ", column " + column + ".", null);
        }
        return rows.get(row)[column];
    }

    /**
     * Groups the rows column by column: the groups of column {@code columns[j]} are made of the
     * rows of each group of the columns before it, which their values joined name (the first
     * column's under ""). Past the column at {@code directionField} (-1: none) a column's groups no
     * longer split the rows of the columns after it.
     *
     * @return a {@link GroupColumnMap} for each column
     */
    public Object[] iterateResultSet4Group(int[] columns, int directionField, Grouper[] groupers) throws TableDataException {
        Object[] levels = new Object[columns.length];
        // Linked maps keep the groups in the order they were first found.
        Map<String, IntList> rowsByName = new LinkedHashMap<String, IntList>();
        IntList all = new IntList();
        // getRowCount loads the rows where they are not loaded yet.
        for (int row = 0; row < getRowCount(); row++) {
            all.add(row);
        }
        // Level 0 has one group, named "", holding every row.
        rowsByName.put("", all);
        for (int j = 0; j < columns.length; j++) {
            GroupColumnMap level = new GroupColumnMap();
            Map<String, IntList> next = new LinkedHashMap<String, IntList>();
            for (Map.Entry<String, IntList> entry : rowsByName.entrySet()) {
                GroupList list = new GroupList();
                com.fr.report.cell.cellattr.core.group.Group[] groups = groupers[j].group(this, columns[j], entry.getValue().toArray(), null);
                for (int k = 0; k < groups.length; k++) {
                    IntList rows = new IntList();
                    for (int row : groups[k].getArray()) {
                        rows.add(row);
                    }
                    list.getG().add(new Group(groups[k].getValue(), rows));
                    // Take columns region and city, directionField -1. City X in region East is
                    // named "EastX". With directionField 0, column 1 keeps the name "East", so the
                    // columns after it split by region only.
                    String name = directionField == -1 || j <= directionField
                            ? entry.getKey() + groups[k].getValue() : entry.getKey();
                    // Groups that get the same name pool their rows into one list, in the order
                    // found.
                    if (!next.containsKey(name)) {
                        next.put(name, new IntList());
                    }
                    for (int row : groups[k].getArray()) {
                        next.get(name).add(row);
                    }
                }
                // Each level maps a group name of the level before to the groups this column made
                // of its rows.
                level.put(entry.getKey(), list);
            }
            levels[j] = level;
            // The next column splits the groups just made.
            rowsByName = next;
        }
        return levels;
    }

    /**
     * Drops the rows read; a later use reads them again.
     */
    public synchronized void tryDestroy() throws SQLException {
        // Only the memory is dropped; no connection is held between loads.
        rows = null;
        columnNames = null;
    }

    public void release() throws Exception {
        tryDestroy();
    }
}
