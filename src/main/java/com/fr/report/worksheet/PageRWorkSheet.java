package com.fr.report.worksheet;

/**
 * The result sheet a run shows page by page.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet {
}
