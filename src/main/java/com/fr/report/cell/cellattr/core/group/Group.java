package com.fr.report.cell.cellattr.core.group;

/**
 * A group of rows of a data set that a data column made: the value it shows and the rows it
 * stands for.
 */
public class Group {

    private final Object value;
    private final int[] array;

    /**
     * The array is kept as given, not copied, so changes made to it through getArray show in the
     * group.
     */
    public Group(Object value, int[] array) {
        this.value = value;
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    public int[] getArray() {
        return array;
    }
}
