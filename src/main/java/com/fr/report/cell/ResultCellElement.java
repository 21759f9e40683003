package com.fr.report.cell;

/**
 * A cell of a report that a template's execution made.
 */
public interface ResultCellElement extends CellElement {
}
