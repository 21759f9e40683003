package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The widths of columns or the heights of rows, by index from 0: an index never set has the
 * default length.
 */
public class DynamicUnitList implements Cloneable, Serializable {

    /**
     * Kept in FU, the unit every length is stored and summed in.
     */
    private final long defaultValue;
    private long[] values = new long[0];
    private int size;

    public DynamicUnitList(UNIT defaultValue) {
        this.defaultValue = defaultValue.toFU();
    }

    public DynamicUnitList(UNIT defaultValue, int size) {
        this(defaultValue);
        ensure(size);
    }

    public FU getDefaultValue() {
        return FU.getInstance(defaultValue);
    }

    /**
     * @return how many indexes have been set or made room for
     */
    public int size() {
        return size;
    }

    public FU get(int index) {
        // A negative index, or one at or past size, gives the default and never throws.
        return FU.getInstance(index >= 0 && index < size ? values[index] : defaultValue);
    }

    public void set(int index, UNIT value) {
        setToFU(index, value.toFU());
    }

    public void setToFU(int index, long fu) {
        // Grows the list to hold the index; a negative index still throws
        // ArrayIndexOutOfBoundsException on the next line.
        ensure(index + 1);
        values[index] = fu;
    }

    /**
     * Removes the index; those after it move down one.
     */
    public void remove(int index) {
        if (index >= 0 && index < size) {
            System.arraycopy(values, index + 1, values, index, size - index - 1);
            // The freed last slot goes back to the default: slots from size to the array's end
            // must hold the default, because ensure fills only newly made slots.
            values[--size] = defaultValue;
        }
    }

    /**
     * @return the sum of the lengths from index {@code from} up to, not including, {@code to}
     */
    public FU getRangeValue(int from, int to) {
        long sum = 0;
        // Where from is not below to, the sum is zero; unlike the pixel list, nothing is negated.
        for (int i = from; i < to; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    public FU getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    /**
     * @return the lengths read in pixels
     */
    public DynamicPixList toDynamicPixList() {
        return new DynamicPixList(this);
    }

    private void ensure(int newSize) {
        if (newSize > values.length) {
            int oldLength = values.length;
            // Room at least doubles: length 4 grown for 5 becomes 8, while an empty array grown
            // for 3 becomes 3.
            values = Arrays.copyOf(values, Math.max(newSize, oldLength * 2));
            // New slots start at the default, so growing past size never shows stale values.
            Arrays.fill(values, oldLength, values.length, defaultValue);
        }
        // Size only grows here; remove is what shrinks it.
        size = Math.max(size, newSize);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList cloned = (DynamicUnitList) super.clone();
        // The array is copied so that a clone and its original never share lengths.
        cloned.values = values.clone();
        return cloned;
    }
}
