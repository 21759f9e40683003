package com.fr.form.ui;

/**
 * A widget the user works with on the page itself (a chart, an embedded page) rather than one
 * that edits a value.
 */
public interface Interactive {
}
