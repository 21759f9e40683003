package com.fr.base.iofileattr;

import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Tells whether a template file may be shared with others; a template that carries the mark is
 * sharable unless the mark says otherwise.
 */
public class SharableAttrMark extends AbstractIOFileAttrMark {

    public static final String XML_TAG = "SharableAttrMark";

    /**
     * A template that carries the mark is sharable until its XML says otherwise.
     */
    private boolean sharable = true;

    public boolean isSharable() {
        return sharable;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        // Acts only on its own tag. A missing attribute keeps the default of true.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            sharable = reader.getAttrAsBoolean("sharable", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("sharable", sharable).end();
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && sharable == ((SharableAttrMark) obj).sharable;
    }

    public int hashCode() {
        // Uses only the flag, matching the field this class adds to equals.
        return sharable ? 1 : 0;
    }
}
