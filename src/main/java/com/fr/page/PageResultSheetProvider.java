package com.fr.page;

/**
 * A result sheet shown page by page.
 */
public interface PageResultSheetProvider extends ResultReportProvider {
}
