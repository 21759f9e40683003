package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A part of a parsed formula. Its toString is its formula text.
 */
public interface Node {

    /**
     * @return the value of this part in the calculator
     */
    Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * @return the formula text of this part, with the cell references and the functions that the
     * calculator's {@link ExTool} and the registered {@link NodeStrTransfer}s rewrite rewritten
     */
    String exString(CalculatorProvider calculator);

    /**
     * Adds this part and every part inside it to the list.
     */
    void traversal(List nodes);
}
