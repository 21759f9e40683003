package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A function formulas call by name.
 */
public interface Function {

    /**
     * Shorthands for the Type values, so implementations can write MATH rather than Type.MATH.
     */
    Type MATH = Type.MATH;
    Type TEXT = Type.TEXT;
    Type LOGIC = Type.LOGIC;
    Type ARRAY = Type.ARRAY;
    Type REPORT = Type.REPORT;
    Type HA = Type.HA;

    /**
     * The families of functions; HA functions work on the cell references they are given, not on
     * the values of those cells.
     */
    enum Type {
        MATH, TEXT, LOGIC, ARRAY, REPORT, HA
    }

    /**
     * @param args the arguments of the call, not evaluated yet
     * @return the value of the call
     */
    Object evaluate(Node[] args, CalculatorProvider calculator) throws UtilEvalError;

    /**
     * HA functions are given cell references, not the values in those cells.
     */
    Type getType();

    /**
     * @return the help text in Chinese
     */
    String getCN();

    /**
     * @return the help text in English
     */
    String getEN();
}
