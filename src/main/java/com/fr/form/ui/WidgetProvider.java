package com.fr.form.ui;

/**
 * A widget as the requests about widgets find it: one of a template, or one named among the
 * server's predefined widgets.
 */
public interface WidgetProvider {
}
