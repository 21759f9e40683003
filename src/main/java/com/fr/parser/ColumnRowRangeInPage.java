package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

import java.util.List;

/**
 * Cells of a reference that lie on the page a formula is worked out for, as where the report is cut
 * into pages; the page's name space gives them.
 */
public class ColumnRowRangeInPage implements Atom {

    private final Atom atom;

    /**
     * @param atom the cells referred to, a {@link com.fr.stable.script.ColumnRowRange}
     */
    public ColumnRowRangeInPage(Atom atom) {
        this.atom = atom;
    }

    public Atom getAtom() {
        return atom;
    }

    public Object eval(CalculatorProvider calculator) {
        // The reference is resolved as a whole, so the page's name space, not the wrapped atom,
        // picks the cells.
        return calculator.resolveVariable(this);
    }

    public String exString(CalculatorProvider calculator) {
        // The text is the wrapped reference's own, with no mark that it is limited to the page.
        return atom.exString(calculator);
    }

    public void traversal(List nodes) {
        // The wrapper is listed before the wrapped atom's nodes.
        nodes.add(this);
        atom.traversal(nodes);
    }

    public String toString() {
        return atom.toString();
    }
}
