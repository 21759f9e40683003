package com.fr.report.core.calc;

/**
 * Whether an expansion keeps the son box elements it found for a cell, so that it finds them once:
 * on, unless the system property "fr.engine.familyCache" is "false".
 */
final class FeatureSwitch {

    /**
     * Read once, when the class loads. Only the exact text "false" turns the switch off, so
     * "FALSE" leaves it on.
     */
    private static final boolean ENABLED = !"false".equals(System.getProperty("fr.engine.familyCache"));

    private FeatureSwitch() {
    }

    static boolean isEnabled() {
        return ENABLED;
    }
}
