package com.fr.io.exporter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A CSV field is quoted only where it holds a comma, a quote or a line end.
 */
public class CSVExporterTest {

    @Test
    public void fieldsWithCommaQuoteOrLineEndAreQuoted() {
        CSVExporter exporter = new CSVExporter();
        assertEquals("Anna Berg", exporter.toField("Anna Berg"));
        // Inner quotes are doubled, and the whole field is wrapped in quotes because it holds a
        // comma.
        assertEquals("\"Berg, Anna \"\"A.\"\"\"", exporter.toField("Berg, Anna \"A.\""));
        assertEquals("\"two\nlines\"", exporter.toField("two\nlines"));
    }
}
