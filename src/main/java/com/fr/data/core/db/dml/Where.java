package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.Primitive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE clause of a statement: columns each equal to a value, joined by AND. The values go to
 * the statement as parameters; a null value asks for "IS NULL" and takes none.
 */
public class Where {

    /**
     * The columns in the order they were added.
     */
    protected final List<Column> columns = new ArrayList<Column>();

    public void addColumn(String columnName, Object value) {
        // Type 0 (not known) and comparison 0 (equality).
        addColumn(columnName, 0, 0, value);
    }

    /**
     * @param columnType the column's {@link java.sql.Types} type, 0 where it is not known
     * @param compare    the comparison, 0 for equality (the only one the statements ask for)
     */
    public void addColumn(String columnName, int columnType, int compare, Object value) {
        // Columns added here are always joined by AND; or is false.
        columns.add(new Column(columnName, columnType, value, false));
    }

    /**
     * @return " WHERE (a = ? AND b IS NULL)"
     */
    public String toStatementSQLString(Dialect dialect) {
        return toSQLString(dialect, false);
    }

    /**
     * @param valuesIn whether to write the values in instead of "?"
     */
    protected String toSQLString(Dialect dialect, boolean valuesIn) {
        StringBuilder sb = new StringBuilder(" WHERE (");
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            if (i > 0) {
                // A column with or set closes the group before it and opens a new one. Columns a,
                // b (or), c give " WHERE (a = ?) OR (b = ? AND c = ?)".
                sb.append(column.or ? ") OR (" : " AND ");
            }
            sb.append(dialect.column2SQL(column.name));
            // A null value writes IS NULL and takes no parameter, since "= NULL" matches no row in
            // SQL.
            if (column.isNull()) {
                sb.append(" IS NULL");
            } else {
                // When values are written in, numbers and booleans go bare and other values are
                // quoted with any ' doubled: O'Brien becomes 'O''Brien'.
                sb.append(" = ").append(!valuesIn ? "?" : column.value instanceof Number || column.value instanceof Boolean
                        ? column.value.toString() : "'" + String.valueOf(column.value).replace("'", "''") + "'");
            }
        }
        return sb.append(')').toString();
    }

    /**
     * Sets the values of the columns to the statement's parameters from the index on.
     *
     * @return the index of the parameter after the last one set
     */
    public int applyColumnTypeValue(Dialect dialect, Connection conn, Table table, PreparedStatement ps, int index) throws SQLException {
        for (Column column : columns) {
            // Null values are skipped, as toSQLString skips their "?", so the indexes stay in step
            // with the "?" written.
            if (!column.isNull()) {
                DBUtils.applyColumnTypeValue(dialect, conn, table, column.name, null, ps, index++, column.type, column.value);
            }
        }
        // A caller binding more parameters after the where goes on from this index.
        return index;
    }

    /**
     * One column of the clause; "or" joins it to the columns before by OR instead of AND.
     */
    protected static class Column {

        public final String name;
        public final int type;
        public final Object value;
        public final boolean or;

        public Column(String name, int type, Object value, boolean or) {
            this.name = name;
            this.type = type;
            this.value = value;
            this.or = or;
        }

        public boolean isNull() {
            // Primitive.NULL counts as no value, as Java null does.
            return value == null || value == Primitive.NULL;
        }
    }
}
