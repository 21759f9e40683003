package com.fr.io.exporter;

/**
 * Writes the cells of the report's sheets as comma separated values (RFC 4180): a record a row; a
 * field holding a comma, a quote or a line end is quoted, its quotes doubled.
 */
public class CSVExporter extends TextExporter {

    protected String getDelimiter() {
        return ",";
    }

    protected String toField(String text) {
        // Only text holding a comma, a quote, CR or LF is quoted. For example, 5" pipe becomes
        // "5"" pipe".
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
