package com.fr.report.core.box;

import com.fr.report.core.calc.NeighborElement;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Iterator;

/**
 * One element of a box: the cells a template cell expanded to under one set of parent cells.
 */
public abstract class BoxElement implements XMLReadable, Cloneable, Serializable {

    /**
     * @return the box the element belongs to
     */
    public abstract BoxElementBox getBEB();

    /**
     * @return the element's place among the elements of its box
     */
    public abstract int getBEIndex();

    /**
     * @return the result cells of the element
     */
    public abstract Iterator getResultBoxIterator();

    /**
     * The number of cells getResultBoxIterator gives.
     */
    public abstract int getResultBoxSize();

    /**
     * @return the cell the element expands under on the left, null for none
     */
    public abstract NeighborElement getLeftNE();

    /**
     * @return the cell the element expands under above, null for none
     */
    public abstract NeighborElement getUpNE();

    /**
     * An element an expansion makes is never read from a file, so it reads nothing; an element read
     * from a file reads its own neighbours.
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * Object.clone copies the fields only, so the clone shares its box, cells and neighbours with
     * the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
