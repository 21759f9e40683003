package com.fr.function;


/**
 * 层次坐标: the value of a cell at another of the cells its expanding cell gives under the same
 * parent, counted from the current one.
 * =HIERARCHY(B2) 等同于 =B2[B2:-1], =HIERARCHY(C2, B2) 等同于 =C2[B2:-1],
 * =HIERARCHY(C2, B2, 2) 等同于 =C2[B2:+2], =HIERARCHY(C2, B2, 0) 等同于 =C2[B2].
 */
public class HIERARCHY extends AbstractHAFunction {

    /**
     * @return null where the cell is missing or the offset is no whole number
     */
    @Override
    protected String initFormula(Object[] vals) {
        // With no argument there is no cell to locate, so no formula is built.
        if (vals.length < 1) {
            return null;
        }
        String cell = vals[0].toString();
        String expanding = vals.length > 1 ? vals[1].toString() : cell;
        int offset;
        try {
            // Spaces are removed first, so " 2" and "- 1" parse as 2 and -1. Any other text that
            // is no int gives null, and a missing third argument gives -1.
            offset = vals.length > 2 ? Integer.parseInt(vals[2].toString().replace(" ", "")) : -1;
        } catch (NumberFormatException e) {
            return null;
        }
        // Zero gives the bare location C2[B2]. A positive offset needs an explicit "+": 2 gives
        // C2[B2:+2], and -1 gives C2[B2:-1].
        String step = offset == 0 ? "" : offset < 0 ? ":" + offset : ":+" + offset;
        return cell + "[" + expanding + step + "]";
    }

    @Override
    public String getCN() {
        return "层次坐标, =HIERARCHY(C2, B2, -1)等同于=C2[B2:-1], 即同一父格下B2的前一个格子对应的C2; 第二个参数缺省时为第一个参数, 第三个参数缺省时为-1.";
    }

    @Override
    public String getEN() {
        return "Hierarchy coordinate, =HIERARCHY(C2, B2, -1) equals to =C2[B2:-1], the C2 of the B2 before the current one under the same parent; the second argument defaults to the first, the third to -1.";
    }
}
