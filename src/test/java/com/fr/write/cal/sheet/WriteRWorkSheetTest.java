package com.fr.write.cal.sheet;

import com.fr.base.ResultFormula;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.reserve.RelationElem;
import com.fr.stable.ColumnRow;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A write.cpt session run by the write actor: a value entered works out again the formula that
 * reads it.
 */
public class WriteRWorkSheetTest {

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void enteredQuantityWorksOutTheTotalAgain() throws Exception {
        ReportSessionIDInfor infor = WebAppTestSupport.writeSession("write");
        // The book of a write session is a WriteWorkBook, and sheet 0 is its write sheet.
        WriteRWorkSheet sheet = (WriteRWorkSheet) ((WriteWorkBook) infor.getWorkBook2Show()).getWriteReport(0);
        // D2 holds 6 before B2 is changed.
        assertEquals(6, ((Number) ((ResultFormula) sheet.getCellElement(3, 1).getValue()).getResult()).intValue());
        // The list gives the cells worked out again. Only D2 reads B2, so there is one.
        List<RelationElem> worked = sheet.recalculateCertainCell(ColumnRow.valueOf(1, 1), Integer.valueOf(5), new HashMap());
        assertEquals(1, worked.size());
        assertEquals(3, worked.get(0).getCell().getColumn());
        // The same ResultFormula of D2 now gives 15.
        assertEquals(15, ((Number) ((ResultFormula) sheet.getCellElement(3, 1).getValue()).getResult()).intValue());
        // a header is no write cell
        assertNull(sheet.getWriteCellElement(5, 0));
    }
}
