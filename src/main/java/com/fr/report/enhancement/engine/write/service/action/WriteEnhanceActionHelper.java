package com.fr.report.enhancement.engine.write.service.action;

import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.impl.WriteResultBookWrapper;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * What the actions on the cells of a write-enhance session share.
 */
class WriteEnhanceActionHelper {

    /**
     * Only static helpers; never made.
     */
    private WriteEnhanceActionHelper() {
    }

    /**
     * @return the sheets of the session as the page lays them out, made and kept in the session
     * where it has none yet
     */
    static WriteResultBookDataProvider getBook(ReportSessionIDInfor sessionIDInfor) {
        // The book lives in the session under its KEY. Every action of the session therefore
        // shares one book, and cells keep what they know of their values between requests.
        WriteResultBookDataProvider book = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
        if (book == null) {
            book = new WriteResultBookWrapper(sessionIDInfor);
            sessionIDInfor.setAttribute(WriteResultBookDataProvider.KEY, book);
        }
        return book;
    }

    /**
     * @return the sheet at the index laid out from its cells as they are now (rows may have been
     * added or deleted since it was last), null where the session has none there
     */
    static WriteResultReportDataProvider getReport(ReportSessionIDInfor sessionIDInfor, Repository repository, int index) {
        // The index is checked before the book is made, so a bad index neither makes a book nor
        // lays anything out.
        if (index < 0 || index >= sessionIDInfor.getReportCount()) {
            return null;
        }
        WriteResultBookDataProvider book = getBook(sessionIDInfor);
        // The sheet is laid out before it is read, so places and sizes follow the rows as they are
        // now.
        book.reCalculateSheet(repository, index);
        return book.getReport(index, repository);
    }

    /**
     * @return the cells of all the blocks of the sheet, none for no sheet
     */
    static List<WriteCellElementInfo> getCells(WriteResultReportDataProvider report) {
        List<WriteCellElementInfo> cells = new ArrayList<WriteCellElementInfo>();
        if (report != null) {
            // Each cell appears once, as a cell is only in the block it begins in.
            for (WriteResultBlockDataProvider block : report.getBlocks().values()) {
                cells.addAll(block.getCEInfo());
            }
        }
        return cells;
    }

    /**
     * @return the cell of the sheet that covers the place (the first cell of a merged area covers
     * all its places), null where none does
     */
    static WriteCellElementInfo getCell(WriteResultReportDataProvider report, int column, int row) {
        for (WriteCellElementInfo cell : getCells(report)) {
            // The end of a span is excluded: a cell at column 1 spanning 2 covers columns 1 and 2,
            // not 3. The first cell found wins.
            if (column >= cell.getColumn() && column < cell.getColumn() + cell.getCE().getColumnSpan()
                    && row >= cell.getRow() && row < cell.getRow() + cell.getCE().getRowSpan()) {
                return cell;
            }
        }
        return null;
    }
}
