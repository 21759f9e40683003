package com.fr.base;

import java.io.Serializable;

/**
 * The widths of columns or the heights of rows of a {@link DynamicUnitList}, read in pixels at a
 * resolution: each length is rounded to pixels by itself, so a range is the sum of the pixels of
 * its indexes.
 */
public class DynamicPixList implements Serializable {

    /**
     * The list is kept, not copied, so lengths set on it later show in the pixels read here.
     */
    private final DynamicUnitList units;

    public DynamicPixList(DynamicUnitList units) {
        this.units = units;
    }

    /**
     * @return the pixels of the length at the index, at the resolution (dots an inch)
     */
    public int get(int index, int resolution) {
        return units.get(index).toPixI(resolution);
    }

    /**
     * @return the pixels of the lengths from index from up to, not with, index to; negative where
     * to comes before from
     */
    public int getRangeValue(int from, int to, int resolution) {
        if (from > to) {
            // Where to comes before from, the bounds are swapped and the sum negated:
            // getRangeValue(3, 1, r) is minus the pixels of indexes 1 and 2.
            return -getRangeValue(to, from, resolution);
        }
        int sum = 0;
        // Each length is turned to pixels before adding, so a range can differ from its summed
        // length turned to pixels once.
        for (int i = from; i < to; i++) {
            sum += get(i, resolution);
        }
        return sum;
    }

    public int getRangeValueFromZero(int to, int resolution) {
        return getRangeValue(0, to, resolution);
    }
}
