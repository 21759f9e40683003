package com.fr.page;

import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.PageExportCellElement;
import org.junit.Test;

import java.awt.Rectangle;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A page of a result report is clipped by {@link ClippedECPage}: a cell the page break cuts is on
 * both pages, each holding its part with the whole cell's place, and a floating element is placed
 * from the corner of the page it is on.
 */
public class ClippedECPageTest {

    @Test
    public void cellCutByThePageBreakIsOnBothPagesAndFloatsArePlacedOnTheirPage() throws Exception {
        // the paper holds two rows an inch high; A2 spans the rows 2 and 3, across the first break
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<ReportSettings><PaperSetting><PaperSize width=\"5080000\" height=\"5080000\"/>"
                + "<Margin top=\"0\" left=\"0\" bottom=\"0\" right=\"0\"/></PaperSetting></ReportSettings>"
                + "<RowHeight defaultValue=\"2540000\">2540000,2540000,2540000,2540000</RowHeight>"
                + "<ColumnWidth defaultValue=\"2540000\">2540000</ColumnWidth><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O t=\"S\">Top</O></C><C c=\"0\" r=\"1\" rs=\"2\"><O t=\"S\">Cut</O></C>"
                + "</CellElementList><FloatElementList>"
                + "<FloatElement name=\"f\" left=\"0\" top=\"6350000\" width=\"1270000\" height=\"1270000\"><O t=\"S\">F</O></FloatElement>"
                + "</FloatElementList></Report></WorkBook>";
        // 2540000 is an inch here. The paper is two inches high with no margins, so it holds two
        // of the four rows and the sheet splits into two pages.
        PageSetChainProvider pages = ReportPageTest.pages(xml);
        assertEquals(2, pages.size());

        // At 96 pixels per inch each row and the column are 96 pixels.
        ClippedPageProvider first = pages.getPage(0).deriveResolution(96).getPages()[0];
        ClippedPageProvider second = pages.getPage(1).deriveResolution(96).getPages()[0];
        assertTrue(first instanceof ClippedECPage);
        CellElement cut = cellWith(first, "Cut");
        assertEquals(1, cut.getRow());
        // Only one of its two rows fits on the first page, so the cut cell starts at row 1 and
        // spans one row there.
        assertEquals(1, cut.getRowSpan());
        BrokenCellInfo info = ((PageExportCellElement) cut).getBrokenCellInfo();
        // The whole cell, two rows high, is painted from its top, and the clip keeps the first 96
        // pixels.
        assertEquals(new Rectangle(0, 0, 96, 192), info.getPaintInfo());
        assertEquals(new Rectangle(0, 0, 96, 96), info.getClipInfo());

        cut = cellWith(second, "Cut");
        // On the second page the remaining part starts at the top row.
        assertEquals(0, cut.getRow());
        info = ((PageExportCellElement) cut).getBrokenCellInfo();
        // the part above the page is painted above its top and clipped away
        assertEquals(new Rectangle(0, -96, 96, 192), info.getPaintInfo());
        // In the painted cell's own coordinates the clip is its lower half, from 96 to 192.
        assertEquals(new Rectangle(0, 96, 96, 96), info.getClipInfo());

        // The float's top, 6350000, is 2.5 inches, past the first page's two inches. It falls on
        // the second page, half an inch down: 48 pixels at 96.
        assertFalse(first.floatIterator().hasNext());
        FloatElement element = (FloatElement) second.floatIterator().next();
        assertEquals(48, element.getTopDistance_inClippedPage().toPixI(96));
        assertEquals(0, element.getLeftDistance_inClippedPage().toPixI(96));
    }

    /**
     * @return the cell of the page that the page break cut, of the text
     */
    private static CellElement cellWith(ClippedPageProvider page, String text) {
        for (Iterator it = page.cellIterator(); it.hasNext(); ) {
            PageExportCellElement cell = (PageExportCellElement) it.next();
            // Only cells with broken-cell info are matched, and by their original value, so a cell
            // the break did not cut is never returned.
            if (cell.getBrokenCellInfo() != null && text.equals(cell.getBrokenCellInfo().getOriValue())) {
                return cell;
            }
        }
        throw new AssertionError(text + " is not on the page");
    }
}
