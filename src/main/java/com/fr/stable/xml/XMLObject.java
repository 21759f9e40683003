package com.fr.stable.xml;

/**
 * A readable that keeps the object it reads.
 */
public abstract class XMLObject implements XMLReadable {

    /**
     * Set by the constructor. A subclass's readXML may fill it in or replace it.
     */
    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
