package com.fr.stable.script;

/**
 * Answers the names a formula uses: parameters ("$name" comes as the String "$name"), bare names
 * ({@link com.fr.parser.Ambiguity}), cells ({@link ColumnRowRange}, {@link CRAddress}) and other
 * sheets' cells ({@link com.fr.parser.SheetIntervalLiteral}).
 */
public interface NameSpace {

    /**
     * @return the value of the name, null where this name space does not know it
     */
    Object getVariable(Object var, CalculatorProvider calculator);
}
