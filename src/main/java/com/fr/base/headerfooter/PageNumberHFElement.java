package com.fr.base.headerfooter;

/**
 * Stands in a page header or footer for the number of the page.
 */
public class PageNumberHFElement extends TextHFElement {
}
