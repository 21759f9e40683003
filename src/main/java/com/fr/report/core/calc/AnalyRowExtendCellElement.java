package com.fr.report.core.calc;

/**
 * A cell of a report viewed for analysis, expanded from a template cell, standing for rows of its
 * data set.
 */
public class AnalyRowExtendCellElement extends AnalyExpandCellElement implements ExpandBoxCE {

    private static final long serialVersionUID = 1L;

    /**
     * The rows are transient, so they are not serialized and are null after the cell is read back.
     */
    private transient int[] rows;

    AnalyRowExtendCellElement(int[] rows, Object value, ExpandBoxElement beFrom) {
        super(value, beFrom);
        this.rows = rows;
    }

    public int[] getRows() {
        return this.rows;
    }

    public void setRows(int[] rows) {
        this.rows = rows;
    }

    /**
     * This is always true, since the cell stands for rows of the data set.
     */
    public boolean isExtend() {
        return true;
    }
}
