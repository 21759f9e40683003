package com.fr.function;


/**
 * 占比: the share of a value in the total of all its cells, or, with a group cell, in the total of
 * the cells whose group cell has the same value.
 * =PROPORTION(C2) 等同于 =C2 / SUM(C2[!0]), =PROPORTION(C2, A2) 等同于 =C2 / SUM(C2[!0]{A2 = $A2}).
 */
public class PROPORTION extends AbstractHAFunction {

    @Override
    protected String initFormula(Object[] vals) {
        if (vals.length < 1) {
            return null;
        }
        String cell = vals[0].toString();
        // $A2 is the current row's group value, so only C2 whose A2 equals it are summed. Without
        // a group, every C2 is summed.
        String group = vals.length > 1 ? "{" + vals[1] + " = $" + vals[1] + "}" : "";
        // [!0] takes all cells of the column. Values 2, 3 and 5 give 2 / 10 = 0.2 for the first.
        return cell + " / sum(" + cell + "[!0]" + group + ")";
    }

    @Override
    public String getCN() {
        return "占比, =PROPORTION(C2)等同于=C2 / SUM(C2[!0]), 即C2在所有C2之和中的占比; =PROPORTION(C2, A2)等同于=C2 / SUM(C2[!0]{A2 = $A2}), 即在同组的C2之和中的占比.";
    }

    @Override
    public String getEN() {
        return "Proportion, =PROPORTION(C2) equals to =C2 / SUM(C2[!0]), the share of C2 in the sum of all C2; =PROPORTION(C2, A2) equals to =C2 / SUM(C2[!0]{A2 = $A2}), the share in the sum of the C2 of the same group.";
    }
}
