package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A change of how a result cell is shown, made where the cell meets a condition; kept in XML
 * under its class.
 */
public interface Highlight extends XMLable {

    /**
     * Changes the cell where it meets the highlight's condition.
     */
    void execute(CellElement cell, Calculator calculator);
}
