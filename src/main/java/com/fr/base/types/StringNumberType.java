package com.fr.base.types;

/**
 * A number kept as the text it was given in (such as "007" or "12.50"), so an export writes it as
 * that text rather than as the parsed value.
 */
public class StringNumberType {

    /**
     * Never parsed here, so "007" keeps its zeros.
     */
    private String value;

    public StringNumberType(String value) {
        this.value = value;
    }

    /**
     * @return the number's text as given
     */
    public String getValue() {
        return value;
    }
}
