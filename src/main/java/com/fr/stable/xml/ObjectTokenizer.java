package com.fr.stable.xml;

/**
 * Reads the objects whose XML only a later module knows.
 */
public interface ObjectTokenizer {

    /**
     * Reads the object the reader stands on.
     *
     * @param reader  the reader on the object's element
     * @param typed   true where the element is an "O" element whose "t" attribute names the type,
     *                false where the element's tag names it
     * @param type    the type or tag name
     * @param context what the caller hands on to the reading, may be null
     * @return the object read, null where the type is unknown
     */
    Object tokenizerObject(XMLableReader reader, boolean typed, String type, ThreadLocal context);
}
