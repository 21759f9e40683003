package com.fr.form;

/**
 * An element case of a form, known by the name of the widget that holds it.
 */
public interface FormElementCaseProvider {

    String getName();
}
