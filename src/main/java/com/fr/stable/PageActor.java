package com.fr.stable;

import com.fr.report.core.calc.ExpandSheetExecutor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * Runs a template to be viewed page by page.
 */
public class PageActor extends AbstractActor {

    public AbstractResECWorkSheet createResultECWorkSheet(ExpandSheetExecutor executor) {
        return new PageRWorkSheet();
    }
}
