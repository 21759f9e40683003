package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * "&A1": the position of the current A1 among the cells A1 expands to, from 1.
 */
public class CRAddress implements Atom {

    private final ColumnRow target;

    public CRAddress(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTarget() {
        return target;
    }

    public Object eval(CalculatorProvider calculator) {
        // The pushed name spaces decide the value; this node only carries the target.
        return calculator.resolveVariable(this);
    }

    public String exString(CalculatorProvider calculator) {
        // Rewritten formula text keeps this node as written: "&A1" is not expanded.
        return toString();
    }

    public void traversal(List nodes) {
        // Adds only itself, because the target cell is not a node of its own.
        nodes.add(this);
    }

    public String toString() {
        return "&" + target;
    }
}
