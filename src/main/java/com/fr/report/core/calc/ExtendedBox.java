/*
 * An expand box element whose expanded cells are created as RowExtendBoxElement from the path,
 * value and origin element.
 */
package com.fr.report.core.calc;

public class ExtendedBox extends ExpandBoxElement {
    ExtendedBox(CalcEnvironment leftPE, CalcEnvironment upPE) {
        super(leftPE, upPE);
    }

    @Override
    protected ExpandBoxCE createBoxCE_Extends(int[] path, Object value, ExpandBoxElement from) {
        return new RowExtendBoxElement(path, value, from);
    }
}
