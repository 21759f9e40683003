package com.fr.function;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * 逐层累计: the running total of a value down the cells an expanding cell gives under the same
 * parent, starting again under each parent. The formula cell adds the value to its own cell at
 * the expanding cell before, so in D2:
 * =LAYERTOTAL(C2, B2) 等同于 =IF(&amp;B2 = 1, C2, C2 + D2[B2:-1]).
 */
public class LAYERTOTAL extends AbstractHAFunction {

    /**
     * The cell whose formula calls the function, which takes the running total.
     */
    private ColumnRow self;

    @Override
    public String exString(String ex, Node[] nodes, CalculatorProvider cal) {
        // Set before the superclass is called, so an initFormula reached from it sees the cell of
        // this call and not an earlier one.
        self = cal.getCurrentColumnRow();
        return super.exString(ex, nodes, cal);
    }

    @Override
    public Object run(Object[] vals) {
        // The run path takes the cell from this function's calculator, for the same reason.
        self = getCalculator().getCurrentColumnRow();
        return super.run(vals);
    }

    /**
     * @return null where the cell is missing or the formula belongs to no cell
     */
    @Override
    protected String initFormula(Object[] vals) {
        // Without a current cell there is no earlier total to add to, so no formula is built.
        if (vals.length < 1 || self == null) {
            return null;
        }
        String cell = vals[0].toString();
        String expanding = vals.length > 1 ? vals[1].toString() : cell;
        // In D2 with (C2, B2) this gives if(&B2 = 1, C2, C2 + D2[B2:-1]). The first B2 under each
        // parent starts the total again.
        return "if(&" + expanding + " = 1, " + cell + ", " + cell + " + " + self + "[" + side() + expanding + ":-1])";
    }

    /**
     * @return what goes before the expanding cell in the location: nothing for a cell that
     * expands down (its left parents)
     */
    protected String side() {
        // CROSSLAYERTOTAL returns ";" here; this prefix is all that differs between the two.
        return "";
    }

    @Override
    public String getCN() {
        return "逐层累计, 在D2中=LAYERTOTAL(C2, B2)等同于=IF(&B2 = 1, C2, C2 + D2[B2:-1]), 即同一父格下纵向扩展的B2逐个累计C2; 第二个参数缺省时为第一个参数.";
    }

    @Override
    public String getEN() {
        return "Layer total, in D2 =LAYERTOTAL(C2, B2) equals to =IF(&B2 = 1, C2, C2 + D2[B2:-1]), the running total of C2 down the B2 under the same parent; the second argument defaults to the first.";
    }
}
