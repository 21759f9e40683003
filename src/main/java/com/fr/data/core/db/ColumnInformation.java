package com.fr.data.core.db;

/**
 * A column of a table as the database tells it: its name and its {@link java.sql.Types} type.
 */
public class ColumnInformation {

    private final String columnName;
    private final int columnType;

    /**
     * The type is a java.sql.Types constant such as Types.VARCHAR.
     */
    public ColumnInformation(String columnName, int columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }
}
