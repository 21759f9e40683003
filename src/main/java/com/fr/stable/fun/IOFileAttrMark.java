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

    /**
     * Narrows Object.clone to this type and makes it public.
     */
    IOFileAttrMark clone();

    /**
     * @return the attribute as a widget hands it to the page: by default the XML it writes
     */
    default Object createJSONConfig() {
        java.io.StringWriter out = new java.io.StringWriter();
        com.fr.stable.xml.XMLPrintWriter writer = com.fr.stable.xml.XMLPrintWriter.create(out);
        // writeXML writes only the inside of the attribute; this start tag and end() put it under
        // its own tag.
        writer.startTAG(xmlTag());
        writeXML(writer);
        writer.end();
        // Flush before reading the StringWriter, or buffered output may be missing from the
        // string.
        writer.flush();
        return out.toString();
    }
}
