package com.fr.page;

import com.fr.base.headerfooter.ReportHF;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The page as XML: its number among how many, and the count of its columns and rows, on the
 * root; the report settings (where asked for), the header and footer the page shows, and its cells,
 * floating elements and sizes as a sheet of the template XML, placed from the page's corner.
 */
public class PageXmlOperator implements PageXmlProvider {

    /**
     * The sizes of every part go in at the same indexes from 0, so a later part's sizes replace an
     * earlier one's, while columns and rows keep the largest counts.
     */
    public void xmlizable(ReportPageProvider page, OutputStream out, boolean withSettings) throws Exception {
        WorkSheet sheet = new WorkSheet();
        int columns = 0;
        int rows = 0;
        ClippedPageProvider[] parts = page.getPages();
        for (int p = 0; p < parts.length; p++) {
            for (int i = 0; i < parts[p].getColumnCount(); i++) {
                sheet.setColumnWidth(i, parts[p].getColumnWidth(i));
            }
            for (int i = 0; i < parts[p].getRowCount(); i++) {
                sheet.setRowHeight(i, parts[p].getRowHeight(i));
            }
            columns = Math.max(columns, parts[p].getColumnCount());
            rows = Math.max(rows, parts[p].getRowCount());
            for (Iterator it = parts[p].cellIterator(); it.hasNext(); ) {
                sheet.addCellElement((CellElement) it.next(), true);
            }
            for (Iterator it = parts[p].floatIterator(); it.hasNext(); ) {
                FloatElement element = (FloatElement) it.next();
                // Floats are written at their distance from the page's corner, so a reader places
                // them on the page, not in the whole case; this sets them on the elements the part
                // hands out.
                element.setLeftDistance(element.getLeftDistance_inClippedPage());
                element.setTopDistance(element.getTopDistance_inClippedPage());
                sheet.addFloatElement(element);
            }
        }
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // deXmlizable reads number and total with a default of 1, and columns and rows with a
        // default of 0.
        writer.startTAG(SinglePagePrintable.XML_TAG).attr("number", page.getCurrentPageNumber())
                .attr("total", page.getTotalPages()).attr("columns", columns).attr("rows", rows);
        // Without settings the reader gets none, and XMLReportPage falls back to those of its
        // sheet.
        if (withSettings) {
            writeXMLable(writer, "ReportSettings", page.getReportSettings());
        }
        writeXMLable(writer, "Header", page.getHeader());
        writeXMLable(writer, "Footer", page.getFooter());
        writer.startTAG("Report").classAttr(WorkSheet.class);
        sheet.writeXML(writer);
        writer.end();
        writer.end();
        // Flushed but not closed: the caller keeps the stream.
        writer.flush();
    }

    /**
     * Null or a non-XMLable object writes no tag at all, so the reader leaves that part null.
     */
    private static void writeXMLable(XMLPrintWriter writer, String tag, Object object) {
        if (object instanceof XMLable) {
            writer.startTAG(tag);
            ((XMLable) object).writeXML(writer);
            writer.end();
        }
    }

    public ReportPageProvider deXmlizable(String xml) throws IOException {
        // attrs holds number, total, columns and rows; parts holds settings, header, footer and
        // the sheet.
        final int[] attrs = new int[4];
        final Object[] parts = new Object[4];
        XMLableReader reader;
        try {
            // The text is read as UTF-8; an IOException passes as it is and any other failure is
            // wrapped in one.
            reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            attrs[0] = reader.getAttrAsInt("number", 1);
                            attrs[1] = reader.getAttrAsInt("total", 1);
                            attrs[2] = reader.getAttrAsInt("columns", 0);
                            attrs[3] = reader.getAttrAsInt("rows", 0);
                        } else if (reader.isChildNode() && "ReportSettings".equals(reader.getTagName())) {
                            parts[0] = reader.readXMLObject(new ReportSettings());
                        } else if (reader.isChildNode() && "Header".equals(reader.getTagName())) {
                            parts[1] = reader.readXMLObject(new ReportHF());
                        } else if (reader.isChildNode() && "Footer".equals(reader.getTagName())) {
                            parts[2] = reader.readXMLObject(new ReportHF());
                        } else if (reader.isChildNode() && "Report".equals(reader.getTagName())) {
                            parts[3] = XMLTools.readXMLable(reader);
                        }
                    }
                });
        // The sheet holds the page from its corner, so the page spans rows 0 to rows and columns 0
        // to columns, ends exclusive.
        ReportPage.XMLReportPage page = new ReportPage.XMLReportPage((WorkSheet) parts[3],
                new int[]{0, attrs[3]}, new int[]{0, attrs[2]}, attrs[0], attrs[1]);
        // Any of these stays null where the XML had no such tag.
        page.rsettings = (ReportSettingsProvider) parts[0];
        page.header = (ReportHFProvider) parts[1];
        page.footer = (ReportHFProvider) parts[2];
        return page;
    }
}
