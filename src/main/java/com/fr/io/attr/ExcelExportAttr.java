package com.fr.io.attr;

/**
 * How a report is exported to Excel: the password its sheets are protected with and whether the
 * rows and columns hidden on the page (of no height or width) are written too.
 */
public class ExcelExportAttr {

    private String protectedWord;
    /**
     * Both default to false, which leaves the hidden rows and columns off the sheet.
     */
    private boolean exportHidedRow;
    private boolean exportHidedColumn;

    /**
     * No protection; hidden rows and columns are left out.
     */
    public ExcelExportAttr() {
        this(null, false, false);
    }

    /**
     * Values are kept as given, and a null password means no protection.
     */
    public ExcelExportAttr(String protectedWord, boolean exportHidedRow, boolean exportHidedColumn) {
        this.protectedWord = protectedWord;
        this.exportHidedRow = exportHidedRow;
        this.exportHidedColumn = exportHidedColumn;
    }

    /**
     * @return the password of the sheets, null or empty for none
     */
    public String getProtectedWord() {
        return protectedWord;
    }

    public boolean isExportHidedRow() {
        return exportHidedRow;
    }

    public boolean isExportHidedColumn() {
        return exportHidedColumn;
    }
}
