package com.fr.stable;

import java.io.Serializable;

/**
 * A range of lines (rows or columns), from {@link #from} to {@link #to}, the end not included.
 */
public class FT implements Serializable {

    /**
     * to - from is the number of lines; where from equals to, the range is empty.
     */
    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public String toString() {
        return "[" + from + ", " + to + ")";
    }
}
