package com.fr.write.core.cal;

import com.fr.base.present.Present;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.calc.ExpandBoxElement;
import com.fr.report.core.calc.ExpandCellElement;

/**
 * A cell expanded for filling in: it keeps the present of its template cell with the value the
 * present was applied to, and whether the reader deleted its row or column.
 */
public class BCE_WRITE extends ExpandCellElement implements WriteCellElement {

    private static final long serialVersionUID = 1L;

    private Present present;
    private Object presentValue;
    /**
     * del is set by setDel and never cleared; colDel only tells row from column and means nothing
     * while del is false.
     */
    private boolean del;
    private boolean colDel;

    public BCE_WRITE(Object value, ExpandBoxElement be) {
        super(value, be);
    }

    public boolean isWrite() {
        return true;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    /**
     * @return the value the present was applied to, before it was presented
     */
    public Object getPresentValue() {
        return presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    public boolean isDel() {
        return del;
    }

    public boolean isColDel() {
        return colDel;
    }

    /**
     * Marks the cell deleted with its column (colDel true) or its row.
     */
    public void setDel(boolean colDel) {
        // There is no way back: setDel(false) still marks the cell deleted, with its row.
        this.del = true;
        this.colDel = colDel;
    }
}
