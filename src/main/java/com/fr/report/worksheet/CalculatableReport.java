package com.fr.report.worksheet;

import com.fr.report.core.reserve.RelationElem;
import com.fr.stable.ColumnRow;

import java.util.List;
import java.util.Map;

/**
 * A result report that works its cells out again when the user changes one.
 */
public interface CalculatableReport {

    /**
     * Puts the value in the cell at the place and works out again the cells that depend on it.
     *
     * @return the cells worked out again
     */
    List<RelationElem> recalculateCertainCell(ColumnRow columnRow, Object value, Map parameterMap);
}
