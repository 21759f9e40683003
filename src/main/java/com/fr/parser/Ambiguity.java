package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * A bare name in a formula, neither a cell nor a function call: a name space says what it is (a
 * parameter, a widget, a column ...).
 */
public class Ambiguity implements Node {

    private final String name;

    public Ambiguity(String name) {
        this.name = name;
    }

    public Object eval(CalculatorProvider calculator) {
        // The node itself is handed over, not its name, so the calculator's name spaces decide
        // what the name means.
        return calculator.resolveVariable(this);
    }

    public String exString(CalculatorProvider calculator) {
        // The text is the name as written; the calculator rewrites nothing.
        return name;
    }

    public void traversal(List nodes) {
        nodes.add(this);
    }

    public String toString() {
        return name;
    }
}
