package com.fr.report.cell;

/**
 * A template cell that an ad hoc analysis made: it knows the index of the data column it shows.
 */
public interface ADHOCCellElement extends TemplateCellElement {

    /**
     * The index comes as a string, not as a number.
     */
    String getCellIndex();
}
