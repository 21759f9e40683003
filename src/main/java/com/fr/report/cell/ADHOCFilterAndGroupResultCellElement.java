package com.fr.report.cell;

/**
 * A cell of an ad hoc analysis that shows the value of a group the reader made.
 */
public interface ADHOCFilterAndGroupResultCellElement extends ADHOCCellElement {
}
