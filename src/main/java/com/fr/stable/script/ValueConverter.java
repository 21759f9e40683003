package com.fr.stable.script;

/**
 * Turns what a name space gives for a name (e.g. report cells) into the value a formula uses.
 */
public interface ValueConverter {

    /**
     * Takes what the name space gives for a name and returns the value the formula works with.
     */
    Object convert(Object value);
}
