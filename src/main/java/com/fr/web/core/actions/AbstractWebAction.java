package com.fr.web.core.actions;

import com.fr.page.ReportPageAttrProvider;
import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionNoSessionCMD;

/**
 * A cmd that writes a report of a session to the web, with or without the session id.
 */
public abstract class AbstractWebAction extends ActionNoSessionCMD {

    /**
     * @return the cell the report is frozen at, null where it is not frozen
     */
    protected ColumnRow getFrozenColumnRow(ECReport report) {
        ReportPageAttrProvider attr = report.getReportPageAttr();
        ColumnRow frozen = attr == null ? null : attr.getFreezeColumnRow();
        // A report with no page attributes, or a freeze cell that ColumnRow.validate rejects,
        // counts as not frozen.
        return ColumnRow.validate(frozen) ? frozen : null;
    }
}
