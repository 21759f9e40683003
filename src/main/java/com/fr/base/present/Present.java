package com.fr.base.present;

import com.fr.base.Style;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * How a cell shows its value: the value is kept, what the present makes of it is shown (e.g. the
 * name a code stands for). Kept in XML under its class.
 */
public interface Present extends XMLable, DependenceProvider {

    /**
     * Prepares to present the value, before any cell of the report is presented.
     */
    void valuePretreatment(Object value, Calculator calculator);

    /**
     * Records, for the cell at the place, the cells its presented value depends on.
     */
    void analyzeCorrelative(Calculator calculator, ExTool tool, ColumnRow columnRow);

    /**
     * @return the style a cell of that style shows the value in
     */
    Style modifyCellStyle(Style style, Object value);

    /**
     * @return what is shown for the value
     */
    Object present(Object value, Calculator calculator);

    /**
     * @return what is shown for the value of the cell at the place
     */
    Object present(Object value, Calculator calculator, ColumnRow columnRow);
}
