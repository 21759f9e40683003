package com.fr.stable.xml;

/**
 * Writes itself as XML.
 */
public interface XMLWriter {

    /**
     * Writes this object through the writer, in the form it reads itself back from.
     */
    void writeXML(XMLPrintWriter writer);
}
