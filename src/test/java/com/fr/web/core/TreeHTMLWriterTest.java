package com.fr.web.core;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.html.Tag;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.output.html.chwriter.TreeCellWriter;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TreeHTMLWriterTest {

    /**
     * The row of a son of a folded node is hidden and its height counted as hidden; the others stay.
     */
    @Test
    public void hidesRowsOfFoldedNodes() {
        WorkSheet sheet = new WorkSheet();
        for (int row = 0; row < 3; row++) {
            // Three cells go in column 0, rows 0 to 2, with the texts r0 to r2.
            sheet.addCellElement(new DefaultTemplateCellElement(0, row, 1, 1, "r" + row), true);
        }
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every header read gets a Chrome user agent; any other call gets null.
                        return "getHeader".equals(method.getName()) ? "Mozilla/5.0 Chrome/120.0" : null;
                    }
                });
        ReportRepositoryDeal repo = new ReportRepositoryDeal(req, null, 96);
        WebElementReportCase wrc = new WebElementReportCase(sheet, repo);
        TreeCellWriter cellWriter = new TreeCellWriter(repo, 0, ReportUtils.getReportSettings(sheet), false);
        // Row 1 is marked as the son of a folded node, so row 1 is the one to hide.
        cellWriter.tree_dn_rowIndex.add(1);
        Tag table = new TreeHTMLWriter().writeReportToHtml(wrc, 0, cellWriter, repo, "");
        String html = table.toString();
        // The hidden height is row 1's pixel height, as text.
        assertEquals(wrc.getRowPixHeight(1) + "", table.getCss(TreeHTMLWriter.HIDDEN_HEIGHT_TAG));
        // The -1 keeps trailing empty parts, so the number of parts minus one is exactly the
        // number of hidden rows: one.
        assertEquals(1, html.split("class=\"tntr\"", -1).length - 1);
        // The hidden class sits on row 1's own row: after r0 and before r1's text.
        assertTrue(html.indexOf("r0") < html.indexOf("tntr") && html.indexOf("tntr") < html.indexOf("r1"));
        // Writing uses up the marked rows.
        assertTrue(cellWriter.tree_dn_rowIndex.isEmpty());
        // A second write, with nothing marked any more, hides no row.
        assertFalse(new TreeHTMLWriter().writeReportToHtml(wrc, 0, cellWriter, repo, "").toString().contains("tntr"));
    }
}
