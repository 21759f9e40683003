package com.fr.io.exporter;

import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reserve.PDFExporterFactory;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The painting exporters on a demo.cpt session (made as ReportletDealWith does after the licence
 * check): each file, read back, holds the report's customers, products and sums.
 */
public class PageExportersTest {

    /**
     * One session is shared by every test and is made once for the class.
     */
    private static ReportSessionIDInfor session;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        session = WebAppTestSupport.demoSession("Demo sales", "page");
    }

    private static byte[] export(AppExporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the page set creator is given. Each export asks the session for its page set anew.
        exporter.export(out, null, new PageSetCreater() {
            public PageSetProvider createPageSet() {
                return session.getPrintPreviewPageSet4Traversing();
            }
        }, null, null);
        return out.toByteArray();
    }

    private static void assertReport(String text) {
        assertTrue(text, text.contains("Customer") && text.contains("Anna Berg") && text.contains("Luis Ortega"));
        assertTrue(text, text.contains("Coffee Beans") && text.contains("Rye Bread"));
        // One of the report's sums contains 10.
        assertTrue(text, text.contains("10"));
    }

    @Test
    public void pdfTextIsTheReportsOnPagesOfItsPaper() throws Exception {
        PDDocument pdf = Loader.loadPDF(export(PDFExporterFactory.getPDFExporter()));
        assertReport(new PDFTextStripper().getText(pdf));
        ReportPageProvider page = session.getPrintPreviewPageSet4Traversing().getPage(0);
        // PDF units are points, 72 to the inch. The paper size in pixels at 72 equals the media
        // box, within half a point for rounding.
        assertEquals(page.getPaperWidth().toPixF(72), pdf.getPage(0).getMediaBox().getWidth(), 0.5);
        assertEquals(page.getPaperHeight().toPixF(72), pdf.getPage(0).getMediaBox().getHeight(), 0.5);
        pdf.close();
    }

    @Test
    public void embeddedPdfEmbedsItsFontsAndPrintsWhenOpened() throws Exception {
        PDDocument pdf = Loader.loadPDF(export(new PDFEmbExporter()));
        assertReport(new PDFTextStripper().getText(pdf));
        PDPage page = pdf.getPage(0);
        for (COSName name : page.getResources().getFontNames()) {
            assertTrue(name.getName(), page.getResources().getFont(name).isEmbedded());
        }
        // The document-level JavaScript, present only in the embedded export here, is what prints
        // the file on opening.
        assertTrue(pdf.getDocumentCatalog().getNames().getJavaScript() != null);
        pdf.close();
    }

    @Test
    public void imageDecodesToThePagesSize() throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(export(new ImageExporter("png", 96))));
        // The image is drawn at 96 dpi, so the page is derived at the same resolution before its
        // pixel size is compared.
        ReportPageProvider page = session.getPrintPreviewPageSet4Traversing().getPage(0).deriveResolution(96);
        assertEquals(page.getWebPageWidth(), image.getWidth());
        assertEquals(page.getWebPageHeight(), image.getHeight());
    }

    @Test
    public void svgHoldsTheCellTexts() throws Exception {
        byte[] svg = export(new SVGExporter());
        // Parsing throws unless the SVG is well-formed XML.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(svg));
        String text = new String(svg, "UTF-8");
        assertReport(text);
        // The name must be the content of a text element, not only appear somewhere in the markup.
        assertTrue(text, text.contains(">Anna Berg</text>"));
    }
}
