package com.fr.base.present;

import com.fr.base.BaseFormula;
import com.fr.base.Style;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ExTool;

/**
 * The base of the presents, which show a value without changing the cell's style.
 */
public abstract class AbstractPresent implements Present {

    /**
     * Expands each name the present depends on at the place, with the tool recording what it finds.
     */
    public void analyzeCorrelative(Calculator calculator, ExTool tool, ColumnRow columnRow) {
        // Relations are recorded only while the names are being expanded.
        tool.setCreateRelation(true);
        try {
            for (String name : dependence(calculator)) {
                // Each name is evaluated at columnRow so relations refer to that cell.
                new BaseFormula(name).exStatement(calculator, columnRow);
            }
        } finally {
            // Switched back off even when an expansion throws, so later evaluations don't record
            // relations.
            tool.setCreateRelation(false);
        }
    }

    /**
     * Presents here never change the style; a subclass overrides this to change it.
     */
    public Style modifyCellStyle(Style style, Object value) {
        return style;
    }

    /**
     * The place is ignored; the two-argument form decides.
     */
    public Object present(Object value, Calculator calculator, ColumnRow columnRow) {
        return present(value, calculator);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
