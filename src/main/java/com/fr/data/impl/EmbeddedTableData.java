package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Table data whose columns and rows are kept in the template or settings themselves. In XML each
 * column is a "Column" element (name, class) and each row a "Row" element with one "O" element a
 * value ("t" = "N" for no value).
 */
public class EmbeddedTableData implements TableData {

    /**
     * Parallel lists: the class at index i is that of the column name at i.
     */
    private List<String> columnNames = new ArrayList<String>();
    private List<Class> columnClasses = new ArrayList<Class>();
    private List<List<Object>> rows = new ArrayList<List<Object>>();

    public void addColumn(String name, Class clazz) {
        columnNames.add(name);
        columnClasses.add(clazz);
        // Existing rows take a null in the new column, so each row stays as long as the columns.
        for (List<Object> row : rows) {
            row.add(null);
        }
    }

    /**
     * Adds a row; missing values are null.
     */
    public void addRow(List values) {
        // A copy, so later changes to the caller's list don't reach the row. A list longer than
        // the columns is kept whole.
        List<Object> row = new ArrayList<Object>(values);
        while (row.size() < columnNames.size()) {
            row.add(null);
        }
        rows.add(row);
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row).get(column);
    }

    /**
     * @return the data set's rows as they are now, in a table data of their own
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator) throws Exception {
        return embedify(tableData, calculator, -1);
    }

    /**
     * @param maxRows the most rows to take; less than 0 takes all
     * @return the data set's rows as they are now, in a table data of their own; a column's class is
     * that of its first value, String where it has none
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int maxRows) throws Exception {
        DataModel model = tableData.createDataModel(calculator);
        try {
            EmbeddedTableData embedded = new EmbeddedTableData();
            // Rows are capped by maxRows: 100 rows with maxRows 10 take 10. maxRows 0 takes only
            // the columns.
            int rowCount = maxRows < 0 ? model.getRowCount() : Math.min(maxRows, model.getRowCount());
            for (int column = 0; column < model.getColumnCount(); column++) {
                Class clazz = String.class;
                // Only the first non-null value among the rows taken decides the class. Later
                // values of another class don't change it.
                for (int row = 0; row < rowCount; row++) {
                    if (model.getValueAt(row, column) != null) {
                        clazz = model.getValueAt(row, column).getClass();
                        break;
                    }
                }
                embedded.addColumn(model.getColumnName(column), clazz);
            }
            for (int row = 0; row < rowCount; row++) {
                List<Object> values = new ArrayList<Object>();
                for (int column = 0; column < model.getColumnCount(); column++) {
                    values.add(model.getValueAt(row, column));
                }
                embedded.addRow(values);
            }
            return embedded;
        } finally {
            // Released whether copying returns or throws.
            model.release();
        }
    }

    public DataModel createDataModel(Calculator calculator) {
        // The model reads this table's lists live, so rows added later show in it.
        return new AbstractDataModel() {
            public int getColumnCount() {
                return EmbeddedTableData.this.getColumnCount();
            }

            public String getColumnName(int column) {
                return EmbeddedTableData.this.getColumnName(column);
            }

            public int getRowCount() {
                return EmbeddedTableData.this.getRowCount();
            }

            public Object getValueAt(int row, int column) {
                return EmbeddedTableData.this.getValueAt(row, column);
            }
        };
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass starts a fresh read. Clearing first keeps a second read from
        // appending to the first.
        if (reader.isAttr()) {
            columnNames.clear();
            columnClasses.clear();
            rows.clear();
        } else if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
            Class clazz;
            try {
                // A missing class attribute gives String, and so does a class name that can't be
                // loaded.
                clazz = Class.forName(reader.getAttrAsString("class", String.class.getName()));
            } catch (ClassNotFoundException e) {
                clazz = String.class;
            }
            // A missing name gives "".
            addColumn(reader.getAttrAsString("name", ""), clazz);
        } else if (reader.isChildNode() && "Row".equals(reader.getTagName())) {
            final List<Object> row = new ArrayList<Object>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        // t="N" is the marker writeXML gives null. Any other "O" is read as an
                        // object.
                        row.add("N".equals(r.getAttrAsString("t", null)) ? null : XMLTools.readObject(r));
                    }
                }
            });
            // addRow pads a short row with nulls.
            addRow(row);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", columnNames.get(i)).attr("class", columnClasses.get(i).getName()).end();
        }
        for (List<Object> row : rows) {
            writer.startTAG("Row");
            for (Object value : row) {
                // Null has its own marker, which readXML turns back to null.
                if (value == null) {
                    writer.startTAG("O").attr("t", "N").end();
                } else {
                    XMLTools.writeObject(writer, value);
                }
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Every list and row is copied, so changes to the copy's structure don't reach this table.
        // The values themselves are shared.
        EmbeddedTableData copy = (EmbeddedTableData) super.clone();
        copy.columnNames = new ArrayList<String>(columnNames);
        copy.columnClasses = new ArrayList<Class>(columnClasses);
        copy.rows = new ArrayList<List<Object>>();
        for (List<Object> row : rows) {
            copy.rows.add(new ArrayList<Object>(row));
        }
        return copy;
    }

    /**
     * Drops the values of that class: they become null.
     */
    public void filterDataType(Class type) {
        for (List<Object> row : rows) {
            for (int i = 0; i < row.size(); i++) {
                // isInstance also matches subclasses and never matches null. Row lengths stay, so
                // the columns are unchanged.
                if (type.isInstance(row.get(i))) {
                    row.set(i, null);
                }
            }
        }
    }
}
