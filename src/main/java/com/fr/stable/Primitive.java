package com.fr.stable;

/**
 * The special values of formulas: the empty value and the error answers.
 */
public final class Primitive {

    /** The empty value: a cell or parameter that holds nothing. */
    public static final Primitive NULL = new Primitive("");
    /** The answer to an unknown name or to arguments a function cannot take. */
    public static final Primitive ERROR_NAME = new Primitive("#NAME?");
    /** The answer to an argument of the wrong value or type. */
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");
    /** A parameter value that stands for no filter at all. */
    public static final Primitive NOFILTER = new Primitive("NOFILTER");

    private final String text;

    /**
     * The constructor is private, so the four constants are the only instances and may be compared
     * with ==.
     */
    private Primitive(String text) {
        this.text = text;
    }

    /**
     * Gives the text a formula shows for the value.
     */
    public String toString() {
        return text;
    }
}
