package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One step of a layered coordinate: which of the cells a parent cell expands to. "B1:2" is the
 * second B1, "B1:+1" the B1 after the current one, "B1:-1" the one before, "B1" the current one.
 */
public class LocationDim {

    /** The index counts from the first cell; 0 is the current one. */
    public static final int ABSOLUTE = 0;
    /** The index counts forward from the current cell. */
    public static final int FORWARD = 1;
    /** The index counts backward from the current cell. */
    public static final int BACKWARD = 2;

    private final ColumnRow columnrow;
    private final int op;
    private final int index;

    public LocationDim(ColumnRow columnrow, int op, int index) {
        this.columnrow = columnrow;
        this.op = op;
        this.index = index;
    }

    public ColumnRow getColumnrow() {
        return columnrow;
    }

    public int getOp() {
        return op;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        // An absolute index of 0 prints as the bare cell, e.g. "B1".
        if (op == ABSOLUTE && index == 0) {
            return columnrow.toString();
        }
        // Absolute indexes carry no sign: FORWARD 1 gives "B1:+1", BACKWARD 1 gives "B1:-1",
        // ABSOLUTE 2 gives "B1:2". Any other op prints with no sign either.
        return columnrow + ":" + (op == FORWARD ? "+" : op == BACKWARD ? "-" : "") + index;
    }
}
