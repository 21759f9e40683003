package com.fr.stable.script;

import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed formula.
 */
public class Expression implements Node {

    private final Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return root.eval(calculator);
    }

    public String exString(CalculatorProvider calculator) {
        return root.exString(calculator);
    }

    public void traversal(List nodes) {
        root.traversal(nodes);
    }

    /**
     * Adds the references to other sheets' cells ("Sheet2!A1") to the list.
     */
    public void trav4HuntSIL(List list) {
        List nodes = new ArrayList();
        // Every node the tree's traversal yields is checked, and a reference that occurs twice is
        // added twice.
        traversal(nodes);
        for (Object node : nodes) {
            if (node instanceof SheetIntervalLiteral) {
                list.add(node);
            }
        }
    }

    /**
     * Adds the references to other blocks' cells to the list: in a form a block is named where a
     * book names a sheet, so these are the same references as {@link #trav4HuntSIL}'s.
     */
    public void trav4HuntBIL(List list) {
        // Gives the same list as trav4HuntSIL, so calling both on one list adds each reference
        // twice.
        trav4HuntSIL(list);
    }

    public String toString() {
        return root.toString();
    }
}
