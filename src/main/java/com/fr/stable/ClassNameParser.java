package com.fr.stable;

/**
 * Turns a class name read from a file into the name to load, e.g. an old package into its new one.
 */
public interface ClassNameParser {

    /**
     * @return the name of the class to load for the name as written
     */
    String parse(String className);
}
