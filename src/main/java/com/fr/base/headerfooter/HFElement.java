package com.fr.base.headerfooter;

import com.fr.stable.xml.XMLable;

/**
 * An element of a page header or footer. Its XML is that of its class, in an element that names
 * the class.
 */
public abstract class HFElement implements XMLable {

    /**
     * A shallow copy; ReportHF clones each element through this.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
