package com.fr.stable.fun;

import com.fr.stable.xml.XMLable;

/**
 * An attribute that a template file carries under its own XML tag.
 */
public interface IOFileAttrMark extends XMLable {

    /**
     * @return the tag the attribute is written under
     */
    String xmlTag();
}
