/*
 * A mutable name and value pair whose fields start as empty strings. Calling clear resets both
 * fields to empty.
 */
package com.fr.web.core.actions;

public class NameValuePair {
    public String name = "";
    public String value = "";

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void clear() {
        name = "";
        value = "";
    }
}
