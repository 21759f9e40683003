package com.fr.form.ui.reg;

import com.fr.stable.xml.XMLable;

/**
 * What the text typed in a text widget must look like, checked on the client.
 */
public abstract class RegExp implements XMLable {

    /**
     * @return the JavaScript regular expression the text must match, "" for none
     */
    public abstract String toRegText();

    /**
     * A shallow copy is enough for the rules here, which hold only a String or nothing.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
