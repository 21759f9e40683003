package com.fr.stable;

import com.fr.stable.script.CalculatorKey;

import java.io.Serializable;

/**
 * The place of a cell: its column and row from 0, written as "A1" (column A, row 1). A place read
 * from a cell also carries the cell's spans, and then stands for all the places the cell covers.
 */
public class ColumnRow implements ColumnRowRelated, Serializable {

    /** The attribute of a calculator that holds the cell being calculated. */
    public static final CalculatorKey CURRENT_CR_KEY = CalculatorKey.createKey("CURRENT_CR");

    public final int column;
    public final int row;
    private final int columnSpan;
    private final int rowSpan;

    private ColumnRow(int column, int row, int columnSpan, int rowSpan) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row, 1, 1);
    }

    public static ColumnRow valueOf(int column, int row, int columnSpan, int rowSpan) {
        return new ColumnRow(column, row, columnSpan, rowSpan);
    }

    /**
     * @param text a place such as "A1" or "ab12", letters then the row from 1
     * @return the place; text of another form gives a place that {@link #validate} refuses
     */
    public static ColumnRow valueOf(String text) {
        int column = -1;
        int i = 0;
        int length = text == null ? 0 : text.length();
        // Only ASCII letters count toward the column.
        for (; i < length && Character.isLetter(text.charAt(i)) && text.charAt(i) < 128; i++) {
            // Column letters count from A: "A" gives 0, "Z" gives 25, "AA" gives (0 + 1) * 26 + 0
            // = 26.
            column = (column + 1) * 26 + Character.toUpperCase(text.charAt(i)) - 'A';
        }
        // There must be letters, then one to nine digits and nothing else. Nine digits always fit
        // in an int. "A0" gives row -1, which validate refuses.
        if (i == 0 || i == length || !text.substring(i).matches("[0-9]{1,9}")) {
            return valueOf(-1, -1);
        }
        return valueOf(column, Integer.parseInt(text.substring(i)) - 1);
    }

    /**
     * @return true where the place is given and lies on the sheet
     */
    public static boolean validate(ColumnRow columnRow) {
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    /**
     * @return the column and row packed into one long: column high, row low
     */
    public static long toLongValue(int column, int row) {
        // The row is masked so that a negative row doesn't fill the column bits with ones. For
        // example, (1, 2) gives 0x0000000100000002.
        return ((long) column << 32) | (row & 0xFFFFFFFFL);
    }

    public static int getColumn(long value) {
        // The shift keeps the sign, so a negative column comes back as it was packed.
        return (int) (value >> 32);
    }

    public static int getRow(long value) {
        return (int) value;
    }

    public long toLongValue() {
        return toLongValue(column, row);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * @return true where the other place lies inside the cells this place covers
     */
    public boolean contains(ColumnRow other) {
        // The spans count here: a place with spans of 1 contains only itself.
        return other != null && other.column >= column && other.column < column + columnSpan
                && other.row >= row && other.row < row + rowSpan;
    }

    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    private static String columnName(int column) {
        String name = "";
        // This undoes valueOf(String): 0 gives "A", 25 gives "Z", 26 gives "AA".
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            name = (char) ('A' + (c - 1) % 26) + name;
        }
        return name;
    }

    public boolean equals(Object o) {
        // The spans count too, so A1 covering two columns is not equal to a plain A1.
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row
                && ((ColumnRow) o).columnSpan == columnSpan && ((ColumnRow) o).rowSpan == rowSpan;
    }

    public int hashCode() {
        return AssistUtils.hashCode(column, row, columnSpan, rowSpan);
    }

    public String toString() {
        // A place that validate refuses is written as "".
        return validate(this) ? columnName(column) + (row + 1) : "";
    }
}
