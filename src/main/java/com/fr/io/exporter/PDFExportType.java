package com.fr.io.exporter;

/**
 * What a PDF is made for: an export, a print (the PDF opens the print dialog), or a print whose
 * fonts are embedded so that any reader shows it as painted.
 */
public enum PDFExportType {
    /**
     * EMBED_PRINT is a print as well, with its fonts embedded.
     */
    EXPORT, PRINT, EMBED_PRINT
}
