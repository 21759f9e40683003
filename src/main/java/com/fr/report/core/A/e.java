package com.fr.report.core.A;

import com.fr.report.core.calc.RangeBounds;
import com.fr.stable.script.ColumnRowRange;

/**
 * The cells a reference covers.
 */
public final class e {

    /**
     * Only holds a static method; no instances.
     */
    private e() {
    }

    /**
     * @return {first column, first row, column count, row count}, the first Integer.MAX_VALUE where
     * the reference names no cell
     */
    public static int[] A(ColumnRowRange range) {
        return RangeBounds.getBounds(range);
    }
}
