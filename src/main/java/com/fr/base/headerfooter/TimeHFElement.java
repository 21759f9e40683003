package com.fr.base.headerfooter;

/**
 * Stands in a page header or footer for the time of printing.
 */
public class TimeHFElement extends TextHFElement {
}
