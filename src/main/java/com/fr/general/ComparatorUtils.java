package com.fr.general;

import com.fr.stable.AssistUtils;

import java.util.Date;

/**
 * Null-safe comparison.
 */
public class ComparatorUtils {

    /**
     * Only static methods; never instantiated.
     */
    private ComparatorUtils() {
    }

    /**
     * @return true where both are null or equal; numbers are equal by value, arrays by their elements
     */
    public static boolean equals(Object a, Object b) {
        // Only numbers of different classes take this path, so Integer 1 and Double 1.0 are equal
        // by value.
        if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
            return compare(a, b) == 0;
        }
        return AssistUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Column names of a table data are equal whatever their case.
     */
    public static boolean tableDataColumnNameEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /**
     * Orders null first, numbers by value, dates by time, comparables by their order and the rest by
     * their text.
     */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Null sorts before everything else, and two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            // Compared as doubles, so two longs that differ only beyond double precision give 0.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        // The isInstance test keeps compareTo from getting a foreign type. Otherwise text order
        // applies, where "10" sorts before "9".
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
