package com.fr.stable.script;

/**
 * Holds the value converter that every calculator uses.
 */
public class CalculatorProviderContext {

    /**
     * Static and shared by all calculators. It is null until set, and a later set replaces it for
     * all of them.
     */
    private static ValueConverter valueConverter;

    private CalculatorProviderContext() {
    }

    public static ValueConverter getValueConverter() {
        return valueConverter;
    }

    public static void setValueConverter(ValueConverter converter) {
        valueConverter = converter;
    }
}
