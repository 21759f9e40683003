package com.fr.stable.core;

/**
 * A job that turns what it was made with into its output in one call, e.g. a page painted into a
 * graphics.
 */
public interface Converter {

    /**
     * Takes nothing and answers nothing: the input comes with the object.
     */
    void convert();
}
