package com.fr.report.stable;

import com.fr.base.PaperSize;

/**
 * Constants of reports.
 */
public class ReportConstants {

    /** The named paper sizes: each entry is the name and the {@link PaperSize}. */
    public static final Object[][] PaperSizeNameSizeArray = {
            {"Letter", PaperSize.PAPERSIZE_LETTER},
            {"Half Letter", PaperSize.PAPERSIZE_HALFLETTER},
            {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"Ledger", PaperSize.PAPERSIZE_LEDGER},
            {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
            {"Note", PaperSize.PAPERSIZE_NOTE},
            {"A3", PaperSize.PAPERSIZE_A3},
            {"A4", PaperSize.PAPERSIZE_A4},
            {"A5", PaperSize.PAPERSIZE_A5},
            {"A6", PaperSize.PAPERSIZE_A6},
            {"B4", PaperSize.PAPERSIZE_B4},
            {"B5 (JIS)", PaperSize.PAPERSIZE_B5_JIS}
    };

    /**
     * The class holds only constants, so it has no instances. Each entry of the paper table is
     * read as index 0 for the name and index 1 for the PaperSize.
     */
    private ReportConstants() {
    }
}
