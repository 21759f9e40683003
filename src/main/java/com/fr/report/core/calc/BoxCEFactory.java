package com.fr.report.core.calc;

/**
 * Makes the box elements and result cells of an expansion; an actor that needs other cells (to
 * fill in, to analyse) gives its own factory.
 */
public class BoxCEFactory {

    /**
     * @return a box element under the parent environments, either of which may be null
     */
    public ExpandBoxElement createBE(CalcEnvironment leftPE, CalcEnvironment upPE) {
        // AnalyBoxCEFactory overrides all three methods, so a box element and its cells are made
        // of matching kinds.
        return new ExpandBoxElement(leftPE, upPE);
    }

    /**
     * @return a result cell of the value, made by the box element
     */
    public BoxCellElement createBoxCE(Object value, ExpandBoxElement be) {
        return new ExpandCellElement(value, be);
    }

    /**
     * @return a result cell of the value that stands for the rows of the data set
     */
    public BoxCellElement createBoxCEExtend(int[] rows, Object value, ExpandBoxElement be) {
        return new RowExtendCellElement(rows, value, be);
    }
}
