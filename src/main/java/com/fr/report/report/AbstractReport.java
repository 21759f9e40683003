package com.fr.report.report;

import com.fr.base.headerfooter.ReportHF;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every report has: page settings, page headers and footers, the workbook it is in and the
 * attributes other modules keep on it. Its XML is
 * <pre>
 * &lt;ReportSettings ..&gt;..&lt;/ReportSettings&gt;
 * &lt;Header reportPageType=".."&gt;..&lt;/Header&gt; &lt;Footer reportPageType=".."&gt;..&lt;/Footer&gt;
 * &lt;ReportAttr name=".." class=".."&gt;..&lt;/ReportAttr&gt;
 * </pre>
 */
public abstract class AbstractReport implements Report, XMLable {

    private ReportSettingsProvider reportSettings;
    /**
     * Indexed by page kind, DEFAULT_PAGE to EVEN_PAGE, which gives five slots. A slot is null
     * where that kind has none.
     */
    private ReportHF[] headers = new ReportHF[EVEN_PAGE + 1];
    private ReportHF[] footers = new ReportHF[EVEN_PAGE + 1];
    private Map<String, XMLable> attributeTargets = new LinkedHashMap<String, XMLable>();
    /**
     * Transient, so it is not serialized; clones keep the same workbook.
     */
    private transient FineBook book;

    public ReportHFProvider getHeader(int reportPageType) {
        // A page kind outside 0 to EVEN_PAGE throws ArrayIndexOutOfBoundsException.
        return headers[reportPageType];
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return footers[reportPageType];
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    public TableDataSource getTableDataSource() {
        // The workbook serves as the data source; it is null while the report is in no workbook.
        return getBook();
    }

    public Object getAttributeTarget(String name) {
        return attributeTargets.get(name);
    }

    public void readXML(XMLableReader reader) {
        // Attributes of the report's own element are not read; only its child tags are.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportSettings".equals(tag)) {
            reportSettings = (ReportSettings) reader.readXMLObject(new ReportSettings());
        } else if ("Header".equals(tag)) {
            // A missing reportPageType goes to the DEFAULT_PAGE slot. A value below 0 or above
            // EVEN_PAGE throws.
            headers[reader.getAttrAsInt("reportPageType", DEFAULT_PAGE)] = (ReportHF) reader.readXMLObject(new ReportHF());
        } else if ("Footer".equals(tag)) {
            footers[reader.getAttrAsInt("reportPageType", DEFAULT_PAGE)] = (ReportHF) reader.readXMLObject(new ReportHF());
        } else if ("ReportAttr".equals(tag)) {
            String name = reader.getAttrAsString("name", null);
            XMLable attr = XMLTools.readXMLable(reader);
            // A ReportAttr without a name, or whose object cannot be read, is dropped. A repeated
            // name replaces the earlier value but keeps its place in the order.
            if (name != null && attr != null) {
                attributeTargets.put(name, attr);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Settings that are null or not a ReportSettings are not written, and reading the file
        // back leaves the settings null.
        if (reportSettings instanceof ReportSettings) {
            writer.startTAG("ReportSettings");
            ((ReportSettings) reportSettings).writeXML(writer);
            writer.end();
        }
        writeHF(writer, "Header", headers);
        writeHF(writer, "Footer", footers);
        // The LinkedHashMap writes the attributes in the order they were first put.
        for (Iterator<Map.Entry<String, XMLable>> it = attributeTargets.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, XMLable> entry = it.next();
            writer.startTAG("ReportAttr").attr("name", entry.getKey()).classAttr(entry.getValue().getClass());
            entry.getValue().writeXML(writer);
            writer.end();
        }
    }

    private static void writeHF(XMLPrintWriter writer, String tag, ReportHF[] hfs) {
        for (int i = 0; i < hfs.length; i++) {
            if (hfs[i] != null) {
                writer.startTAG(tag).attr("reportPageType", i);
                hfs[i].writeXML(writer);
                writer.end();
            }
        }
    }

    /**
     * Takes copies of the other report's settings, headers, footers and attributes.
     */
    public void copyReportOf(AbstractReport from) throws CloneNotSupportedException {
        // Settings that are not a ReportSettings are shared, not copied.
        reportSettings = from.reportSettings instanceof ReportSettings
                ? (ReportSettings) ((ReportSettings) from.reportSettings).clone() : from.reportSettings;
        headers = new ReportHF[from.headers.length];
        footers = new ReportHF[from.footers.length];
        for (int i = 0; i < headers.length; i++) {
            // A header or footer slot that is empty stays null in the copy.
            headers[i] = from.headers[i] == null ? null : (ReportHF) from.headers[i].clone();
            footers[i] = from.footers[i] == null ? null : (ReportHF) from.footers[i].clone();
        }
        // A new map, so attributes added to one report later do not show in the other.
        attributeTargets = new LinkedHashMap<String, XMLable>();
        for (Iterator<Map.Entry<String, XMLable>> it = from.attributeTargets.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, XMLable> entry = it.next();
            attributeTargets.put(entry.getKey(), (XMLable) entry.getValue().clone());
        }
    }

    /**
     * @return a report with copies of the settings, headers, footers and attributes, in the same workbook
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractReport cloned = (AbstractReport) super.clone();
        // super.clone shares the arrays and the map with the original, and copyReportOf replaces
        // them with copies. The workbook stays shared.
        cloned.copyReportOf(this);
        return cloned;
    }
}
