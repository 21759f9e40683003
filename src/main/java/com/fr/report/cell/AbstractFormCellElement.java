package com.fr.report.cell;

/**
 * The base of the result cells of a form's element case, which is shown in one piece.
 */
public abstract class AbstractFormCellElement extends AbstractPageCellElement {
}
