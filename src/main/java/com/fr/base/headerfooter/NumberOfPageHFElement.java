package com.fr.base.headerfooter;

/**
 * Stands in a page header or footer for the number of pages.
 */
public class NumberOfPageHFElement extends TextHFElement {
}
