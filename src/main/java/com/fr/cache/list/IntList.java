package com.fr.cache.list;

import java.util.Arrays;

/**
 * A growing list of ints, without boxing.
 */
public class IntList {

    private int[] data;
    private int size;

    public IntList() {
        this(16);
    }

    public IntList(int capacity) {
        // At least 1, so that doubling in add always grows the array (0 * 2 would stay 0).
        data = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == data.length) {
            // Capacity doubles when full: 16, 32, 64, ...
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    /**
     * Puts the value at the index, moving the elements from there one place on.
     */
    public void add(int index, int value) {
        if (index > size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        // Appending first grows the array and size; the shift then overwrites that slot. [1,2,3]
        // add(1, 9): [1,2,3,9], then [1,2,2,3], then [1,9,2,3]. An index equal to size appends.
        add(value);
        System.arraycopy(data, index, data, index + 1, size - 1 - index);
        data[index] = value;
    }

    /**
     * Takes out the element at the index, moving the ones after it one place back.
     *
     * @return the element taken out
     */
    public int remove(int index) {
        int value = get(index);
        // The last old slot keeps a stale value, but it lies beyond size and is never read.
        System.arraycopy(data, index + 1, data, index, size - 1 - index);
        size--;
        return value;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return data[index];
    }

    public void set(int index, int value) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        data[index] = value;
    }

    public int size() {
        return size;
    }

    public int[] toArray() {
        // A copy of just the first size elements; changes to it don't reach the list.
        return Arrays.copyOf(data, size);
    }

    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * @return the index of the first element equal to the value, -1 where there is none
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts the elements ascending.
     */
    public void sort() {
        // Only the live elements are sorted; stale slots beyond size stay put.
        Arrays.sort(data, 0, size);
    }

    public void clear() {
        // Keeps the capacity and the old values; they are overwritten as elements are added.
        size = 0;
    }

    /**
     * @return a new array of 0 to count - 1
     */
    public static int[] getRangeFromCache(int count) {
        return range(0, count);
    }

    /**
     * @return a new array of from to to - 1, empty where to is not above from
     */
    public static int[] range(int from, int to) {
        // range(3, 6) gives [3, 4, 5]; to at or below from gives an empty array.
        int[] range = new int[Math.max(0, to - from)];
        for (int i = 0; i < range.length; i++) {
            range[i] = from + i;
        }
        return range;
    }
}
