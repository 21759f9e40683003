package com.fr.base.headerfooter;

/**
 * Stands in a page header or footer for the date of printing.
 */
public class DateHFElement extends TextHFElement {
}
