package com.fr.page;

import com.fr.base.headerfooter.TextHFElement;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.stable.ActorFactory;
import com.fr.stable.script.CalculatorProviderContext;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * Each page of a run template takes the header of its own page type and is only as wide as the
 * columns it holds.
 */
public class ReportPageTest {

    @Test
    public void thePageTakesItsOwnHeaderAndMeasuresOnlyItsColumns() throws Exception {
        // columns an inch wide, the paper holds two of them: page 1 has A and B, page 2 has C
        String xml = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<ReportSettings><PaperSetting><PaperSize width=\"6000000\" height=\"9000000\"/>"
                + "<Margin top=\"0\" left=\"0\" bottom=\"0\" right=\"0\"/></PaperSetting></ReportSettings>"
                + "<Header reportPageType=\"1\"><Left><HF class=\"com.fr.base.headerfooter.TextHFElement\" text=\"first\"/></Left></Header>"
                + "<Header reportPageType=\"0\"><Left><HF class=\"com.fr.base.headerfooter.TextHFElement\" text=\"other\"/></Left></Header>"
                + "<RowHeight defaultValue=\"2540000\">2540000</RowHeight><ColumnWidth defaultValue=\"2540000\">2540000,2540000,2540000</ColumnWidth>"
                + "<CellElementList><C c=\"0\" r=\"0\"><O t=\"S\">A1</O></C><C c=\"2\" r=\"0\"><O t=\"S\">C1</O></C>"
                + "</CellElementList></Report></WorkBook>";
        PageSetChainProvider pages = pages(xml);
        ReportPageProvider first = pages.getPage(0);
        ReportPageProvider second = pages.getPage(1);
        // The header with reportPageType 1 goes to page 1 and the one with 0 to every later page.
        assertEquals("first", ((TextHFElement) first.getHeader().getLeftList().get(0)).getText());
        assertEquals("other", ((TextHFElement) second.getHeader().getLeftList().get(0)).getText());
        // Two columns take 2 × 2540000 = 5080000, which fits the 6000000 paper, while three would
        // take 7620000. So C moves to page 2, and its one inch of column measures 96 here.
        assertEquals(96, second.getContentWidth());
        // A and B make two inches, 2 × 96 = 192, with no share of C.
        assertEquals(192, first.getContentWidth());
        // Deriving the page at twice the resolution doubles its content width.
        assertEquals(2 * second.deriveResolution(96).getContentWidth(), second.deriveResolution(192).getContentWidth());
    }

    /**
     * @return the pages of the template of the XML, run by the page actor
     */
    static PageSetChainProvider pages(String xml) throws Exception {
        // The converter is a static setting. It is set before the book is read so the run sees it,
        // whichever test runs first.
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return book.execute(new HashMap(), ActorFactory.getActor("page")).generateReportPageSet(null);
    }
}
