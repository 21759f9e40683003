package com.fr.report.core.calc;

/**
 * Makes the box elements and cells of a report viewed for analysis: they know their neighbours and
 * the cells expanded under them, so that the reader can sort the report after it is run.
 */
public class AnalyBoxCEFactory extends BoxCEFactory {

    public ExpandBoxElement createBE(CalcEnvironment leftPE, CalcEnvironment upPE) {
        return new AnalyBoxElement(leftPE, upPE);
    }

    public BoxCellElement createBoxCE(Object value, ExpandBoxElement be) {
        return new AnalyExpandCellElement(value, be);
    }

    /**
     * Extended cells are analysis cells too, so cells standing for rows also give their sons and
     * neighbours.
     */
    public BoxCellElement createBoxCEExtend(int[] rows, Object value, ExpandBoxElement be) {
        return new AnalyRowExtendCellElement(rows, value, be);
    }
}
