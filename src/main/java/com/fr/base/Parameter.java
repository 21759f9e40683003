package com.fr.base;

import com.fr.stable.AssistUtils;
import com.fr.stable.ParameterProvider;

import java.io.Serializable;

/**
 * A parameter: a name and its default value (a plain value or a formula).
 */
public class Parameter implements ParameterProvider, Serializable, Cloneable {

    private String name;
    private Object value;

    public Parameter() {
        // The name and value start as empty text, not as nulls.
        this("", "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow and shares the value object.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof Parameter && AssistUtils.equals(name, ((Parameter) obj).name)
                && AssistUtils.equals(value, ((Parameter) obj).value);
    }

    public int hashCode() {
        return AssistUtils.hashCode(name, value);
    }

    public String toString() {
        // This shows as name=value, e.g. "a=1". A null value shows as "a=null".
        return name + "=" + value;
    }
}
