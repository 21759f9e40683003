package com.fr.page;

/**
 * A result report as the page and fit processors see it.
 */
public interface ResultReportProvider {
}
