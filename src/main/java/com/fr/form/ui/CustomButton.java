package com.fr.form.ui;

/**
 * A button a template author puts in a cell of a report. What it does is its listeners' scripts.
 */
public class CustomButton extends Button {
}
