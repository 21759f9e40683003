package com.fr.write.core;

import com.fr.report.core.calc.BoxCEFactory;
import com.fr.report.core.calc.BoxCellElement;
import com.fr.report.core.calc.ExpandBoxElement;
import com.fr.write.core.cal.BCE_WRITE;

/**
 * Makes the result cells of a report being filled in: cells that take a present and can be deleted
 * with their row.
 */
public class WriteBoxFactory extends BoxCEFactory {

    /**
     * Every box cell made here is a BCE_WRITE, so each one can hold a present and be marked
     * deleted.
     */
    public BoxCellElement createBoxCE(Object value, ExpandBoxElement be) {
        return new BCE_WRITE(value, be);
    }
}
