package com.fr.function;

/**
 * 横向逐层累计: {@link LAYERTOTAL} for an expanding cell that expands across (its up parents), so
 * in C4: =CROSSLAYERTOTAL(C3, C2) 等同于 =IF(&amp;C2 = 1, C3, C3 + C4[;C2:-1]).
 */
public class CROSSLAYERTOTAL extends LAYERTOTAL {

    @Override
    protected String side() {
        // The ";" makes LAYERTOTAL's location look along the up parents. In C4 with (C3, C2) it
        // builds C4[;C2:-1] in place of C4[C2:-1].
        return ";";
    }

    @Override
    public String getCN() {
        return "横向逐层累计, 在C4中=CROSSLAYERTOTAL(C3, C2)等同于=IF(&C2 = 1, C3, C3 + C4[;C2:-1]), 即同一父格下横向扩展的C2逐个累计C3; 第二个参数缺省时为第一个参数.";
    }

    @Override
    public String getEN() {
        return "Cross layer total, in C4 =CROSSLAYERTOTAL(C3, C2) equals to =IF(&C2 = 1, C3, C3 + C4[;C2:-1]), the running total of C3 across the C2 under the same parent; the second argument defaults to the first.";
    }
}
