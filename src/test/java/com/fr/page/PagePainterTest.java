package com.fr.page;

import com.fr.io.exporter.PDFExporter;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.stable.ActorFactory;
import com.fr.stable.script.CalculatorProviderContext;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rows split where the paper (less its header and footer) ends, and each painted page carries
 * the template's header and footer.
 */
public class PagePainterTest {

    @Test
    public void rowsSplitWhereThePaperEndsAndEachPageHasHeaderAndFooter() throws Exception {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        // a paper 3 inches high with half an inch of header and of footer holds two rows an inch high
        StringBuilder xml = new StringBuilder("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<ReportSettings headerHeight=\"1270000\" footerHeight=\"1270000\"><PaperSetting>"
                + "<PaperSize width=\"5080000\" height=\"7620000\"/><Margin top=\"0\" left=\"0\" bottom=\"0\" right=\"0\"/>"
                + "</PaperSetting></ReportSettings>"
                + "<Header reportPageType=\"0\"><Left><HF class=\"com.fr.base.headerfooter.TextHFElement\" text=\"Head\"/></Left></Header>"
                + "<Footer reportPageType=\"0\"><Center><HF class=\"com.fr.base.headerfooter.TextHFElement\" text=\"Page\"/>"
                + "<HF class=\"com.fr.base.headerfooter.PageNumberHFElement\"/></Center></Footer>"
                + "<RowHeight defaultValue=\"2540000\">2540000,2540000,2540000,2540000,2540000</RowHeight><CellElementList>");
        // The paper is 3 inches high. Taking half an inch each of header and footer leaves 2
        // inches, so the five inch-high rows fall onto pages of 2, 2 and 1.
        for (int row = 0; row < 5; row++) {
            xml.append("<C c=\"0\" r=\"").append(row).append("\"><O t=\"S\">Row").append(row + 1).append("</O></C>");
        }
        xml.append("</CellElementList></Report></WorkBook>");
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
        PageSetChainProvider pages = book.execute(new HashMap(), ActorFactory.getActor("page")).generateReportPageSet(null);
        assertEquals(3, pages.size());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PDFExporter().export(out, pages);
        PDDocument pdf = Loader.loadPDF(out.toByteArray());
        assertEquals(3, pdf.getNumberOfPages());
        PDFTextStripper stripper = new PDFTextStripper();
        // PDFTextStripper numbers pages from 1, and start and end set to the same page read that
        // page alone.
        for (int page = 1; page <= 3; page++) {
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            String text = stripper.getText(pdf);
            // Both footer elements sit in the center, so the text and the page number come out run
            // together as "Page1" and so on.
            assertTrue(text, text.contains("Head") && text.contains("Page" + page));
            // Page n starts with row 2n-1 and ends before row 2n+1: page 1 holds Row1 and Row2,
            // and page 3 holds Row5 alone.
            assertTrue(text, text.contains("Row" + (2 * page - 1)));
            assertFalse(text, text.contains("Row" + (2 * page + 1)));
        }
        pdf.close();
    }
}
