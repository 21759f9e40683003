package com.fr.stable.xml;

/**
 * Writes the objects whose XML only a later module knows.
 */
public interface ObjectXMLWriterFinder {

    /**
     * Writes the value inside the "O" element just started, with its "t" attribute.
     *
     * @return true where it wrote the value, false where it does not know its type
     */
    boolean writeObject(XMLPrintWriter writer, Object value);
}
