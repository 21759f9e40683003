package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;

/**
 * The grid of all the rows of a report, written as one case.
 */
public class WebElementReportCase extends AbstractWebReportCase {

    public WebElementReportCase(ElementCase report, Repository repository) {
        super(report, repository);
        // The grid starts at report row 0, so grid rows and report rows are the same.
        setRows(0, report.getRowCount());
    }
}
