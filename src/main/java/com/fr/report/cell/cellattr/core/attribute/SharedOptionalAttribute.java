package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attributes that several cells share (a template cell and the cells it expands to): they
 * are never changed, a cell that changes one takes a copy of its own first
 * ({@link #copyToNewOptionalAttribute}).
 */
public class SharedOptionalAttribute extends OptionalAttribute {

    /** The attributes of a cell that holds none. */
    public static final SharedOptionalAttribute EMPTY_ATTR = new SharedOptionalAttribute();

    /**
     * @return attributes of its own holding the same attributes, for the cell to change
     */
    public OptionalAttribute copyToNewOptionalAttribute() {
        // The new set is not shared, so putting into it leaves the shared one as it was.
        return lightClone4Write();
    }

    /**
     * @return new shared attributes holding the attributes given and the one of the key (none where
     * it is null)
     */
    public static SharedOptionalAttribute with(OptionalAttribute attributes, CellElementAttribute key, Object attribute) {
        // The cast holds because copyTo returns the target it was given.
        SharedOptionalAttribute shared = (SharedOptionalAttribute) attributes.copyTo(new SharedOptionalAttribute());
        // A null attribute removes the key, so the result holds none for it.
        shared.put(key, attribute);
        return shared;
    }
}
