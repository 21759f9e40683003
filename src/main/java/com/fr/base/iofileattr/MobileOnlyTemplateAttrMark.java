package com.fr.base.iofileattr;

import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Tells whether a template file is made for phones only; a template that carries the mark is
 * unless the mark says otherwise.
 */
public class MobileOnlyTemplateAttrMark extends AbstractIOFileAttrMark {

    public static final String XML_TAG = "MobileOnlyTemplateAttrMark";

    /**
     * A template that carries the mark is taken as phone-only until its XML says otherwise.
     */
    private boolean mobileOnly = true;

    public boolean isMobileOnly() {
        return mobileOnly;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        // Acts only on its own tag. A missing attribute keeps the default of true.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            mobileOnly = reader.getAttrAsBoolean("mobileOnly", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("mobileOnly", mobileOnly).end();
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && mobileOnly == ((MobileOnlyTemplateAttrMark) obj).mobileOnly;
    }

    /**
     * Uses only the flag, matching the field this class adds to equals.
     */
    public int hashCode() {
        return mobileOnly ? 1 : 0;
    }
}
