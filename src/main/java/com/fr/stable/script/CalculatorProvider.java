package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * What a formula sees of the calculator that evaluates it.
 */
public interface CalculatorProvider {

    /**
     * Keys compare by identity, so a value can only be read with the very key object it was set
     * under. Callers such as ColumnRowRange.exString take null to mean nothing was set.
     */
    Object getAttribute(CalculatorKey key);

    /**
     * @return the cell whose formula is being evaluated
     */
    ColumnRow getCurrentColumnRow();

    /**
     * @return the template cell the current cell comes from
     */
    ColumnRow getCurrentFromColumnRow();

    /**
     * @param statement formula text, with or without its leading "="
     */
    Expression parse(String statement) throws ANTLRException;

    /**
     * Evaluates formula text, a formula or a parsed node.
     */
    Object evalValue(Object statement) throws UtilEvalError;

    /**
     * @return the value the pushed name spaces give the name, converted to a formula value
     */
    Object resolveVariable(Object var);

    /**
     * @return what the pushed name spaces give the name as it is, e.g. the cells of a cell reference
     */
    Object resolveRelateCellElements(Object var);

    /**
     * @return a new instance of the function of this name, null where there is none
     */
    Function resolveMethod(String name);
}
