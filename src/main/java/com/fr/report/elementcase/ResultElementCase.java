package com.fr.report.elementcase;

import com.fr.report.cellcase.CellCase;

/**
 * The element case a template's case expands into. Its row and column mappings give, for each
 * row and column, the template row and column it came from.
 */
public interface ResultElementCase extends ElementCase {

    /**
     * Takes the grid of cells the run made.
     */
    void setCellCase(CellCase cellCase);

    CellCase getCellCase();

    /**
     * Counts the grid's columns and rows again.
     */
    void recalculateCellCase();

    /**
     * The index is a result row and the value the template row it came from: three rows expanded
     * from template row 1 give {1,1,1}.
     */
    int[] getRowMappingArray();

    void setRowMappingArray(int[] rowMapping);

    int[] getColumnMappingArray();

    void setColumnMappingArray(int[] columnMapping);
}
