package com.fr.stable.script;

/**
 * A function that writes its call as other formula text, e.g. the formula it stands for.
 */
public interface NodeStrTransfer {

    /**
     * @param ex    the call as it would be written otherwise
     * @param nodes the arguments of the call
     * @return the text of the call
     */
    String exString(String ex, Node[] nodes, CalculatorProvider cal);
}
