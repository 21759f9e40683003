package com.fr.calculate.cell;

/**
 * A cell an expansion made: its place, its value, the box it came from and that box's parents.
 */
public interface BoxCEProvider {

    /**
     * Place after expansion; the spans count the columns and rows the cell covers.
     */
    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();

    Object getValue();

    void setValue(Object value);

    /**
     * @return the box the cell was made by
     */
    BEProvider getBeFrom();

    /**
     * @return the environment of the left parent, null for none
     */
    Object getLeftPE();

    /**
     * @return the environment of the up parent, null for none
     */
    Object getUpPE();
}
