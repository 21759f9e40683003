package com.fr.stable.fun;

/**
 * How a template fits its result into the browser window.
 */
public interface ReportFitAttrProvider {
}
