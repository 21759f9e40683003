package com.fr.stable.fun.impl;

import com.fr.stable.fun.IOFileAttrMark;

/**
 * Base of the file attributes: a copy is a field copy, and two attributes are alike where they
 * are of one class.
 */
public abstract class AbstractIOFileAttrMark implements IOFileAttrMark {

    public AbstractIOFileAttrMark clone() {
        try {
            // A field-by-field copy: fields holding objects are shared with the original.
            return (AbstractIOFileAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object obj) {
        // Any two instances of one class are equal whatever their fields, and hashCode keeps to
        // that by hashing only the class.
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
