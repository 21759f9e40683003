package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainter;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.web.core.ReportRepositoryDeal;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Paints each page of the report on a PDF page of its paper's size (at 72 dpi a pixel is a
 * point), its texts written as PDF text in the fonts they were painted with. A PDF for print
 * opens the print dialog when it is opened.
 */
public class PDFExporter implements PDFExporterProcessor {

    /**
     * Folders that are not on the machine are skipped. Their sub-folders are searched too.
     */
    private static final String[] FONT_FOLDERS = {
            System.getProperty("java.home") + "/lib/fonts", "/usr/share/fonts", "/usr/local/share/fonts",
            "C:/Windows/Fonts", "/Library/Fonts", "/System/Library/Fonts"};

    /**
     * toPixF at 72 gives points: an A4 width of 8.27 inches gives about 595.
     */
    private static final int RESOLUTION = 72;

    private boolean isPDFPrint;

    public PDFExporter() {
        this(false);
    }

    public PDFExporter(boolean isPDFPrint) {
        this.isPDFPrint = isPDFPrint;
    }

    public void export(OutputStream out, ResultWorkBook book, PageSetCreater pageSetCreater,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        export(out, book, pageSetCreater.createPageSet(), reportDeal, sheets);
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        export(out, null, pageSet, null, null);
    }

    public void export(OutputStream out, ResultWorkBook book, PageSetProvider pageSet,
                       ReportRepositoryDeal reportDeal, int[] sheets) throws Exception {
        List pages = pagesOf(pageSet, sheets);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        FontMapper fontMapper = createFontMapper();
        // With setPageEmpty(false), close writes one blank page of the default size instead of
        // failing on a document with no pages.
        if (pages.isEmpty()) {
            // a PDF holds at least one page
            document.open();
            writer.setPageEmpty(false);
        }
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider page = (ReportPageProvider) pages.get(i);
            float width = page.getPaperWidth().toPixF(RESOLUTION);
            float height = page.getPaperHeight().toPixF(RESOLUTION);
            // The size applies to the page that open or newPage starts next, so it is set before
            // either.
            document.setPageSize(new Rectangle(width, height));
            // Opening the document starts the first page; each later page needs newPage.
            if (i == 0) {
                document.open();
            } else {
                document.newPage();
            }
            // dispose writes what was painted into the page's content, so it comes before the next
            // newPage.
            Graphics2D g2d = writer.getDirectContent().createGraphics(width, height, fontMapper);
            new PagePainter(page, g2d, RESOLUTION, isPDFPrint).convert();
            g2d.dispose();
        }
        if (isPDFPrint) {
            // Runs when the PDF is opened: bUI shows the print dialog, bSilent false keeps it from
            // printing unasked.
            writer.addJavaScript("this.print({bUI: true, bSilent: false, bShrinkToFit: false});");
        }
        document.close();
    }

    /**
     * @return the fonts the texts are written in, not embedded
     */
    protected FontMapper createFontMapper() {
        return createFontMapper(false);
    }

    /**
     * @param embedded true where the fonts are embedded (in Unicode), false where only their names
     *                 and widths are written (in the Latin encoding)
     * @return the fonts the texts are written in: the TrueType font of the machine's font folders
     * that has the font's name, else the first sans-serif one of them, so that the PDF's text has
     * the widths it was painted with; without any such font file the standard PDF fonts
     */
    protected FontMapper createFontMapper(final boolean embedded) {
        final DefaultFontMapper mapper = new DefaultFontMapper();
        for (int i = 0; i < FONT_FOLDERS.length; i++) {
            if (new File(FONT_FOLDERS[i]).isDirectory()) {
                insertFolder(mapper, new File(FONT_FOLDERS[i]));
            }
        }
        // by name, so the fallback is the same on every run
        final TreeMap fonts = new TreeMap(mapper.getMapper());
        return new FontMapper() {
            public BaseFont awtToPdf(Font font) {
                // The font's own name first. Only where that is missing does the loop look for a
                // fallback, the first sans-serif name in alphabetical order, searched again on
                // each call.
                DefaultFontMapper.BaseFontParameters p = mapper.getBaseFontParameters(font.getFontName());
                Iterator it = fonts.keySet().iterator();
                while (p == null && it.hasNext()) {
                    String name = (String) it.next();
                    // "dejavu sans" matches; "dejavu sans mono" and "dejavu sans bold" do not.
                    if (name.toLowerCase().matches(".*sans(?!.*(mono|bold|oblique|italic|light|condensed)).*")) {
                        p = (DefaultFontMapper.BaseFontParameters) fonts.get(name);
                    }
                }
                if (p == null) {
                    // No font file at all: the mapper's standard PDF fonts.
                    return mapper.awtToPdf(font);
                }
                try {
                    // Identity-H takes any Unicode character; CP1252 only Latin ones. awtToPdf
                    // declares no checked exception, so a failure is wrapped.
                    return BaseFont.createFont(p.fontName, embedded ? BaseFont.IDENTITY_H : BaseFont.CP1252, embedded);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            public Font pdfToAwt(BaseFont font, int size) {
                return mapper.pdfToAwt(font, size);
            }
        };
    }

    /**
     * insertDirectory reads only the folder's own files, so sub-folders are added by recursion.
     * listFiles gives null on an I/O error.
     */
    private static void insertFolder(DefaultFontMapper mapper, File folder) {
        mapper.insertDirectory(folder.getPath());
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                insertFolder(mapper, files[i]);
            }
        }
    }

    /**
     * @param sheets the indexes of the reports whose pages are taken; null for all
     * @return the pages of the set, in order
     */
    static List pagesOf(PageSetProvider pageSet, int[] sheets) {
        IntList counts = null;
        if (pageSet instanceof PageSetChainProvider) {
            // The counts are read from the chain before pageSet is replaced by its pages. They are
            // taken only where sheets are chosen, so a non-null counts always comes with non-null
            // sheets.
            counts = sheets == null ? null : ((PageSetChainProvider) pageSet).getChainPageInfo();
            pageSet = ((PageSetChainProvider) pageSet).traverse4Export();
        }
        List pages = new ArrayList();
        int report = 0;
        int firstOfReport = 0;
        // Where the size is not known, pages are read until getPage returns null.
        for (int i = 0; !pageSet.isSizePredictable() || i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            // counts holds each report's number of pages. With {3, 2}, pages 0-2 belong to report
            // 0 and pages 3-4 to report 1. A report of 0 pages is passed over.
            while (counts != null && report < counts.size() && i >= firstOfReport + counts.get(report)) {
                firstOfReport += counts.get(report);
                report++;
            }
            // A set that is not a chain keeps all its pages, whatever the sheets.
            if (counts == null || contains(sheets, report)) {
                pages.add(page);
            }
        }
        return pages;
    }

    private static boolean contains(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }
}
