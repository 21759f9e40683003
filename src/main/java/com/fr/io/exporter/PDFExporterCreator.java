package com.fr.io.exporter;

/**
 * A plug-in's maker of the PDF exporters, used in place of the built-in ones where registered.
 */
public interface PDFExporterCreator {

    /**
     * @param isPDFPrint true for a PDF that is printed
     */
    PDFExporterProcessor createPDFExporter(boolean isPDFPrint);

    /**
     * Unlike the boolean, tells an embedded print apart from a plain one.
     */
    PDFExporterProcessor createPDFExporter(PDFExportType type);
}
