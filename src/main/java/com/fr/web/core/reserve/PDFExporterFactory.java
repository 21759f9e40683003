/*
 * Chooses the PDF exporter: a plugin creator registered as "PDFExporterCreator" takes over when
 * present, otherwise a built-in exporter is made. The boolean form maps print to a printing
 * PDFExporter, and the type form covers export, print and an embedded variant.
 */
package com.fr.web.core.reserve;

import com.fr.io.exporter.PDFEmbExporter;
import com.fr.io.exporter.PDFExportType;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporterCreator;
import com.fr.io.exporter.PDFExporterProcessor;
import com.fr.plugin.ExtraClassManager;

public abstract class PDFExporterFactory {

	/**
	 * Print
	 * @param isPDFPrint print or not
     * @return PDFExporterProcessor the exporter
     */
    @Deprecated
	public static PDFExporterProcessor getPDFExporter(boolean isPDFPrint) {
        PDFExporterCreator pdfCreator = (PDFExporterCreator) ExtraClassManager.getInstance().getSingle("PDFExporterCreator");

        if (pdfCreator == null) {
            return new PDFExporter(isPDFPrint);
        }

        return pdfCreator.createPDFExporter(isPDFPrint);
    }

    public static PDFExporterProcessor getPDFExporter(PDFExportType type) {
        PDFExporterCreator pdfCreator = (PDFExporterCreator) ExtraClassManager.getInstance().getSingle("PDFExporterCreator");

        if (pdfCreator == null) {
            // Without a plugin, EXPORT gives a non-print PDFExporter, PRINT a printing one, and
            // any other type a PDFEmbExporter.
            if (type.equals(PDFExportType.EXPORT)) {
                return new PDFExporter(false);
            } else if (type.equals(PDFExportType.PRINT)) {
                return new PDFExporter(true);
            }
            return new PDFEmbExporter();
        }

        return pdfCreator.createPDFExporter(type);
    }

    public static PDFExporterProcessor getPDFExporter() {
        // The no-argument form is the EXPORT case.
        return getPDFExporter(PDFExportType.EXPORT);
    }
}
