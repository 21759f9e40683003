package com.fr.report.core.calc;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

/**
 * The cells a reference covers, as {first column, first row, column count, row count}; the first
 * number is Integer.MAX_VALUE where the reference names no cell.
 */
public final class RangeBounds {

    private RangeBounds() {
    }

    public static int[] getBounds(ColumnRowRange range) {
        if (range == null || range.getFrom() == null || !ColumnRow.validate(range.getFrom().getTargetColumnRow())) {
            // Integer.MAX_VALUE marks a reference with no cell; the other three numbers are then
            // 0.
            return new int[]{Integer.MAX_VALUE, 0, 0, 0};
        }
        ColumnRow from = range.getFrom().getTargetColumnRow();
        // A range with no end stands for its first cell alone.
        ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
        int column = Math.min(from.column, to.column);
        int row = Math.min(from.row, to.row);
        // The ends may come in either order; from (3, 5) to (1, 2) gives {1, 2, 3, 4}.
        return new int[]{column, row, Math.max(from.column, to.column) - column + 1, Math.max(from.row, to.row) - row + 1};
    }

    /**
     * The same as {@link #getBounds}.
     */
    static int[] fromRange(ColumnRowRange range) {
        return getBounds(range);
    }
}
