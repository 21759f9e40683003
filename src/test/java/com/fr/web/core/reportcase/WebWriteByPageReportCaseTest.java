package com.fr.web.core.reportcase;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.MM;
import com.fr.web.core.ReportRepositoryDeal;
import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WebWriteByPageReportCaseTest {

    /**
     * Rows taller than the paper each make a page; a page past the last shows the last.
     */
    @Test
    public void cutsRowsIntoPages() {
        WorkSheet sheet = new WorkSheet();
        for (int row = 0; row < 3; row++) {
            sheet.addCellElement(new DefaultTemplateCellElement(0, row, 1, 1, "r" + row), true);
            // At 200 mm each row is taller than the paper, so every row breaks onto a page of its
            // own.
            sheet.setRowHeight(row, new MM(200));
        }
        ReportRepositoryDeal repo = new ReportRepositoryDeal(null, null, 96);
        WebWriteByPageReportCase second = new WebWriteByPageReportCase(sheet, repo, 2);
        // Breaks before rows 1 and 2 cut the three rows into three pages.
        assertEquals(Arrays.asList(1, 2), second.getBreakRowIndexList());
        assertEquals(3, second.getTotalPage());
        // Pages count from 1: page 2 holds only row 1, so it has one row and that row is "r1".
        assertEquals(1, second.getRowCount());
        Iterator it = second.getRow(0);
        assertEquals("r1", ((CellElement) it.next()).getValue());
        assertFalse(it.hasNext());
        // Page 9 is past the three pages, so the last page (row 2, "r2") is shown.
        assertEquals("r2", ((CellElement) new WebWriteByPageReportCase(sheet, repo, 9).getRow(0).next()).getValue());
    }
}
