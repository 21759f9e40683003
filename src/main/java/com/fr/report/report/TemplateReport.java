package com.fr.report.report;

/**
 * A sheet of a template, which running the template turns into a result report.
 */
public interface TemplateReport extends Report {
}
