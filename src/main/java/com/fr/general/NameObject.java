package com.fr.general;

import java.io.Serializable;

/**
 * An object kept under a name.
 */
public class NameObject implements Cloneable, Serializable {

    /**
     * Null until set or given to the constructor.
     */
    private String name;
    private Object object;

    public NameObject() {
    }

    public NameObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * A shallow copy: the clone shares the same object, not a copy of it.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
