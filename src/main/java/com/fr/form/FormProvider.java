package com.fr.form;

/**
 * A form: a layout of widgets, some of which hold element cases.
 */
public interface FormProvider {
}
