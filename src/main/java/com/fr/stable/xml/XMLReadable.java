package com.fr.stable.xml;

/**
 * Reads itself from an XML element: once for the element's attributes, then once for each of its
 * child nodes.
 */
public interface XMLReadable {

    /**
     * Called first for the element's attributes, then for each child node, with the reader on that
     * node.
     */
    void readXML(XMLableReader reader);
}
