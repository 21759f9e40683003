package com.fr.report.core.A;

/**
 * A result report that fits its rows and columns to their cells again once cells were worked out
 * anew.
 */
public interface p {

    /**
     * Takes no range, so the whole report is fitted again.
     */
    void shrinkTOFit();
}
