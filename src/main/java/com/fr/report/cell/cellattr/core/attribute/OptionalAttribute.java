package com.fr.report.cell.cellattr.core.attribute;

import com.fr.stable.StableUtils;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The optional attributes of a cell, by their key; most cells hold few of them.
 */
public class OptionalAttribute implements Cloneable, Serializable {

    private EnumMap<CellElementAttribute, Object> attributes = new EnumMap<CellElementAttribute, Object>(CellElementAttribute.class);

    public Object get(CellElementAttribute key) {
        return attributes.get(key);
    }

    /**
     * Sets the attribute of the key; null removes it.
     */
    public void put(CellElementAttribute key, Object value) {
        // The map therefore never holds null, and get returns null for an absent key.
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    /**
     * @return a new attribute set holding the same attributes, not copies of them: the one a cell
     * of a report being filled in starts from
     */
    public OptionalAttribute lightClone4Write() {
        return copyTo(new OptionalAttribute());
    }

    /**
     * @return the target, given the attributes of this
     */
    protected OptionalAttribute copyTo(OptionalAttribute target) {
        // The same attribute objects go into the target; the values themselves are not copied.
        target.attributes.putAll(attributes);
        return target;
    }

    /**
     * @return a copy whose attributes are copies too
     */
    public Object clone() throws CloneNotSupportedException {
        // Copies are made on the new map's entries, so this set's attributes stay untouched.
        OptionalAttribute copy = lightClone4Write();
        for (Map.Entry<CellElementAttribute, Object> entry : copy.attributes.entrySet()) {
            entry.setValue(StableUtils.cloneObject(entry.getValue()));
        }
        return copy;
    }

    public boolean equals(Object obj) {
        return obj instanceof OptionalAttribute && attributes.equals(((OptionalAttribute) obj).attributes);
    }

    public int hashCode() {
        return attributes.hashCode();
    }
}
