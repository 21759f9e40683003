package com.fr.stable.write;

/**
 * A cell of a report being filled in: its value, the value it had before and what was done to its
 * row.
 */
public interface WriteCellAble {

    /**
     * The value the cell holds now, after filling in, beside getOriValue.
     */
    Object getValue();

    /**
     * @return the value the cell had before it was filled in
     */
    Object getOriValue();

    /**
     * @return whether the cell stands in a row that was added
     */
    boolean isNewInsert();

    /**
     * @return whether the cell stands in a row that was deleted
     */
    boolean isDel();
}
