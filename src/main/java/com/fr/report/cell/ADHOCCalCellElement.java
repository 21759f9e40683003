package com.fr.report.cell;

/**
 * A cell of an ad hoc analysis that shows a value calculated over a named data column.
 */
public interface ADHOCCalCellElement extends TemplateCellElement {

    /**
     * The name of the data column the value is calculated over.
     */
    String getColName();
}
