package com.fr.stable.js;

import java.io.Serializable;

/**
 * A value that stands for the value of the widget of that name, as a submit takes it.
 */
public class WidgetName implements Serializable {

    private final String name;

    public WidgetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        // Prints as the bare name, so joining it into a string shows the widget's name.
        return name;
    }
}
