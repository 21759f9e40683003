package com.fr.io.exporter;

import com.lowagie.text.pdf.FontMapper;

/**
 * A PDF for print whose fonts are embedded, so that any reader shows it as painted.
 */
public class PDFEmbExporter extends PDFExporter {

    public PDFEmbExporter() {
        super(true);
    }

    /**
     * Embeds the fonts, where the parent writes only their names and widths.
     */
    protected FontMapper createFontMapper() {
        return createFontMapper(true);
    }
}
