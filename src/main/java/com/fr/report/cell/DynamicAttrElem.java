package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A result cell that keeps a present of its own, set while the report is filled in.
 */
public interface DynamicAttrElem {

    Present getPresent();

    void setPresent(Present present);
}
