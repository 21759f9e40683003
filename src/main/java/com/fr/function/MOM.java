package com.fr.function;


/**
 * 环比: the ratio of a value to the one of the period before, the periods being the cells an
 * expanding cell gives under the same parent; the first period has none and gives "".
 * =MOM(C2, B2) 等同于 =IF(&amp;B2 = 1, "", C2 / C2[B2:-1]).
 */
public class MOM extends AbstractHAFunction {

    @Override
    protected String initFormula(Object[] vals) {
        // With no argument there is no value cell, so no formula is built.
        if (vals.length < 1) {
            return null;
        }
        String cell = vals[0].toString();
        String period = vals.length > 1 ? vals[1].toString() : cell;
        // The first period (&B2 = 1) gives "" rather than dividing by a cell that does not exist.
        // C2 = 120 after 100 gives 1.2.
        return "if(&" + period + " = 1, \"\", " + cell + " / " + cell + "[" + period + ":-1])";
    }

    @Override
    public String getCN() {
        return "环比, =MOM(C2, B2)等同于=IF(&B2 = 1, \"\", C2 / C2[B2:-1]), 即本期值与上期值之比, B2为期间所在的扩展格, 缺省时为C2.";
    }

    @Override
    public String getEN() {
        return "Month on month, =MOM(C2, B2) equals to =IF(&B2 = 1, \"\", C2 / C2[B2:-1]), the ratio of this period's value to the one before, B2 being the expanding cell of the periods, C2 by default.";
    }
}
