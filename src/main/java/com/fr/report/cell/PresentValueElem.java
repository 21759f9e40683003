package com.fr.report.cell;

/**
 * A result cell that keeps the value its present made, beside its own value.
 */
public interface PresentValueElem {

    void setPresentValue(Object presentValue);
}
