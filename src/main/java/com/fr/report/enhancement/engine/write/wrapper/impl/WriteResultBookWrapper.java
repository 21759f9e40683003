package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;

/**
 * The sheets of a write session laid out for the write-enhance page, each when it is first asked
 * for.
 */
public class WriteResultBookWrapper implements WriteResultBookDataProvider {

    private final ReportSessionIDInfor sessionIDInfor;
    /**
     * Sheets by index, each made on first request and kept, so their cells keep their values
     * between requests.
     */
    private final IntMap<WriteResultReportWrapper> reports = new IntMap<WriteResultReportWrapper>();

    public WriteResultBookWrapper(ReportSessionIDInfor sessionIDInfor) {
        this.sessionIDInfor = sessionIDInfor;
    }

    public WriteResultReportDataProvider getReport(int index, Repository repository) {
        // An index out of range gives null and nothing is kept.
        if (index < 0 || index >= sessionIDInfor.getReportCount()) {
            return null;
        }
        WriteResultReportWrapper report = reports.get(index);
        if (report == null) {
            report = new WriteResultReportWrapper(sessionIDInfor.getReport2Show(index), repository);
            reports.put(index, report);
        }
        return report;
    }

    public IntMap<WriteResultReportDataProvider> getReports(Repository repository) {
        IntMap<WriteResultReportDataProvider> all = new IntMap<WriteResultReportDataProvider>();
        // Every sheet not yet made is made and kept here.
        for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
            all.put(i, getReport(i, repository));
        }
        return all;
    }

    public void reCalculateSheet(Repository repository, int index) {
        WriteResultReportWrapper report = reports.get(index);
        if (report == null) {
            // A sheet not yet made is laid out as it is made, so nothing more is needed.
            getReport(index, repository);
        } else {
            // the session may have computed the sheet again since (a refresh)
            report.reCalculate(sessionIDInfor.getReport2Show(index), repository);
        }
    }

    public void reCalculateAllSheets(Repository repository) {
        for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
            reCalculateSheet(repository, i);
        }
    }
}
