package com.fr.report.cell;

/**
 * A cell of an ad hoc analysis by which the reader filters and groups the data.
 */
public interface ADHOCFilterAndGroupCellElement extends ADHOCCellElement {
}
