package com.fr.stable;

/**
 * Values shared by the modules.
 */
public class Constants {

    /**
     * Stands for "no value was ever set" (as the original value of a cell that was not filled
     * in), unlike null, which a cell may hold.
     */
    public static final Object INIT_NULL = new Object() {
        // equals is not overridden, so INIT_NULL is equal only to itself; compare it with ==.
        public String toString() {
            return "INIT_NULL";
        }
    };

    private Constants() {
    }
}
