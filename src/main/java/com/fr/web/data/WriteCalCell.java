package com.fr.web.data;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.web.core.ReportSessionIDInfor;

/**
 * The values the reader enters on a write page: they are put into the session's write book, and
 * the cells that depend on them are worked out again.
 */
public class WriteCalCell extends CalculatableAction {

    protected DeclareRecordType getDeclareRecordType() {
        return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
    }

    /**
     * @return the cell of the write sheet at the place of the submitted cell: its write cell, else
     * the cell there, else the submitted cell itself, then put there
     */
    protected CellElement saveCellElement(Report dstReport, CellElement tempCE) {
        int column = tempCE.getColumn();
        int row = tempCE.getRow();
        // A write cell at the place comes before the plain cell there.
        CellElement cell = dstReport instanceof WriteECReport ? ((WriteECReport) dstReport).getWriteCellElement(column, row) : null;
        if (cell == null) {
            // The sheet must be an ElementCase; the write cell is looked for only on a
            // WriteECReport.
            cell = ((ElementCase) dstReport).getCellElement(column, row);
        }
        if (cell == null) {
            ((ElementCase) dstReport).addCellElement(tempCE, true);
            cell = tempCE;
        }
        return cell;
    }

    /**
     * @return a calculator over the session's parameters and its book's data sets
     */
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionInfor) {
        Calculator c = Calculator.createCalculator();
        // The session's parameters are pushed as a name space, so formulas worked out again read
        // them by name.
        c.pushNameSpace(ParameterMapNameSpace.create(sessionInfor.getParameterMap4Execute()));
        // The context book answers data set lookups through TableDataSource.KEY.
        c.setAttribute(TableDataSource.KEY, sessionInfor.getContextBook());
        return c;
    }
}
