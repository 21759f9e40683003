package com.fr.report.core.calc;

/**
 * Places the cells a cell expands to beside it: how many there are and whether the first takes
 * the cell's own place.
 */
public abstract class ExpandCellBase {

    protected final boolean bindLeft;
    protected final int sonNumber;

    /**
     * bindLeft tells whether the first son takes the cell's own place; sonNumber is how many sons
     * there are.
     */
    protected ExpandCellBase(boolean bindLeft, int sonNumber) {
        this.bindLeft = bindLeft;
        this.sonNumber = sonNumber;
    }
}
