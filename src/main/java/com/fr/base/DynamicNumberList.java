package com.fr.base;

/**
 * Numbers by index, e.g. the pixel widths of the columns of a page.
 */
public class DynamicNumberList {

    private final int[] values;

    public DynamicNumberList(int[] values) {
        // The array is kept, not copied, so the caller's later changes show here.
        this.values = values;
    }

    /**
     * @param defaultValue the number at every index until it is set
     * @param size         the count of indexes
     */
    public DynamicNumberList(int defaultValue, int size) {
        this(new int[size]);
        java.util.Arrays.fill(values, defaultValue);
    }

    public void set(int index, int value) {
        values[index] = value;
    }

    public int get(int index) {
        return values[index];
    }

    public int size() {
        return values.length;
    }

    /**
     * @return the sum of the numbers from index from up to, not with, index to
     */
    public int getRangeValue(int from, int to) {
        int sum = 0;
        // For example, {10, 20, 30} from 1 to 3 gives 50. Equal bounds give 0, a bound past the
        // end throws, and the int sum can overflow.
        for (int i = from; i < to; i++) {
            sum += values[i];
        }
        return sum;
    }
}
