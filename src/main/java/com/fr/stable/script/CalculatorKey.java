package com.fr.stable.script;

/**
 * The key of an attribute a calculator carries; keys are equal only to themselves.
 */
public final class CalculatorKey {

    private final String name;

    /**
     * There is no equals or hashCode, so two keys made from the same name are still different
     * keys.
     */
    private CalculatorKey(String name) {
        this.name = name;
    }

    public static CalculatorKey createKey(String name) {
        return new CalculatorKey(name);
    }

    public String toString() {
        return name;
    }
}
