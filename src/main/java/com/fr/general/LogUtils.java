package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;

import java.io.OutputStream;

/**
 * The XML of log records sent to the designer.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Writes the records as "Log" elements (date in milliseconds, level, message) of a "Logs" document.
     */
    public static void writeXMLFileLogRecords(LogRecordTime[] records, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Logs");
        for (int i = 0; i < records.length; i++) {
            // The date is written as milliseconds since the epoch.
            writer.startTAG("Log").attr("date", records[i].getDate().getTime())
                    .attr("level", records[i].getLogRecord().getLevel().getName())
                    .textNode(records[i].getLogRecord().getMessage()).end();
        }
        writer.end();
        // Flushed but not closed, so the caller still owns the stream.
        writer.flush();
    }
}
