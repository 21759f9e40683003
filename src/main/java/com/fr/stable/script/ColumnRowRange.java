package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * A cell reference: one cell "A1" or the range "A1:B3", each end with its layered coordinate. A
 * name space gives its cells.
 */
public class ColumnRowRange implements Atom {

    private final ColumnRowLiteral from;
    private final ColumnRowLiteral to;

    /**
     * @param to the other end, null for one cell
     */
    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    public static ColumnRowRange columnRow2Range(ColumnRow columnRow) {
        // A bare cell with no layered coordinate, condition or other end, so its text is just the
        // cell, e.g. "A1".
        return new ColumnRowRange(new ColumnRowLiteral(columnRow, null, null, null, null, null), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    public Object eval(CalculatorProvider calculator) {
        return calculator.resolveVariable(this);
    }

    public String exString(CalculatorProvider calculator) {
        ExTool tool = (ExTool) calculator.getAttribute(ExTool.TAG);
        // Without an ExTool on the calculator, the reference is written back unchanged.
        return tool == null ? toString() : tool.ex(calculator, this);
    }

    public void traversal(List nodes) {
        // The range is added before the nodes inside its ends, so a walker meets the range first.
        nodes.add(this);
        from.traversal(nodes);
        if (to != null) {
            to.traversal(nodes);
        }
    }

    public String toString() {
        return to == null ? from.toString() : from + ":" + to;
    }
}
