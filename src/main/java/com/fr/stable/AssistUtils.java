package com.fr.stable;

import java.util.Arrays;

/**
 * Helpers for equals and hashCode.
 */
public class AssistUtils {

    private AssistUtils() {
    }

    /**
     * @return true where both are null or equal; arrays are compared by their elements
     */
    public static boolean equals(Object a, Object b) {
        // Each value is wrapped in a one-element array, so that deepEquals compares null,
        // primitive arrays and nested arrays by their content.
        return Arrays.deepEquals(new Object[]{a}, new Object[]{b});
    }

    /**
     * @return a hash code of the values, arrays by their elements
     */
    public static int hashCode(Object... values) {
        // When a single array is passed in, its elements become the values hashed.
        return Arrays.deepHashCode(values);
    }
}
