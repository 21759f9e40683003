package com.fr.stable.xml;

import java.io.Serializable;

/**
 * An object that reads itself from XML and writes itself back.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable, Serializable {

    /**
     * Public here, unlike Object.clone, so any holder of an XMLable can copy it.
     */
    Object clone() throws CloneNotSupportedException;
}
