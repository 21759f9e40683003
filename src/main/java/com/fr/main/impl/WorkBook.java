package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.io.IOFile;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.AbstractReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A template read from and written to its file (a .cpt):
 * <pre>
 * &lt;WorkBook xmlVersion=".."&gt;
 *   &lt;TableDataMap&gt;&lt;TableData name=".." class=".."&gt;..&lt;/TableData&gt;..&lt;/TableDataMap&gt;
 *   &lt;ReportParameterAttr&gt;..&lt;/ReportParameterAttr&gt;
 *   &lt;ReportWebAttr&gt;..&lt;/ReportWebAttr&gt;
 *   &lt;ElementCaseMobileAttrProvider horizontal=".." vertical=".." ../&gt;
 *   &lt;AttrMarks&gt;&lt;(the mark's tag) class=".."&gt;..&lt;/..&gt;..&lt;/AttrMarks&gt;
 *   &lt;Report class="com.fr.report.worksheet.WorkSheet" name=".."&gt;..&lt;/Report&gt;..
 * &lt;/WorkBook&gt;
 * </pre>
 */
public class WorkBook implements TemplateWorkBook, IOFile, XMLable {

    /**
     * reports and reportNames run in parallel, index for index. addReport is the only place that
     * grows them, and clone rebuilds both together.
     */
    private List<TemplateReport> reports = new ArrayList<TemplateReport>();
    private List<String> reportNames = new ArrayList<String>();
    /**
     * The insertion order is kept, so data sets are written back in the order they were read or
     * put. Putting an existing name replaces its value but keeps its place.
     */
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private ReportParameterAttr reportParameterAttr;
    /**
     * Keyed by each mark's xmlTag(). A second mark with the same tag replaces the first.
     */
    private Map<String, IOFileAttrMark> attrMarks = new LinkedHashMap<String, IOFileAttrMark>();
    private ReportWebAttr reportWebAttr;
    private ElementCaseMobileAttr reportMobileAttr;

    /**
     * Adds the sheet under the name; the sheet then belongs to this workbook.
     */
    public void addReport(String name, TemplateReport report) {
        // The sheet must extend AbstractReport so that it can be given this workbook as its book.
        reports.add(report);
        reportNames.add(name);
        ((AbstractReport) report).setBook(this);
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return getTemplateReport(index);
    }

    public TemplateReport getTemplateReport(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < reports.size() ? reports.get(index) : null;
    }

    public String getReportName(int index) {
        return index >= 0 && index < reportNames.size() ? reportNames.get(index) : null;
    }

    public ECReport getElementCaseReport(int index) {
        return getReport(index) instanceof ECReport ? (ECReport) getReport(index) : null;
    }

    public IOFileAttrMark getAttrMark(String tag) {
        return attrMarks.get(tag);
    }

    private void addAttrMark(IOFileAttrMark mark) {
        // The key is the tag the mark is also written under, so a write followed by a read keeps
        // it under the same key.
        attrMarks.put(mark.xmlTag(), mark);
    }

    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public Iterator getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public ElementCaseMobileAttr getReportMobileAttr() {
        return reportMobileAttr;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public Parameter[] getParameters() {
        // The data sets are passed in the map's order.
        return WorkBookHelper.getParameters(reportParameterAttr, new ArrayList<TableData>(tableDatas.values()));
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        // -1 names no single sheet, so every sheet is run, as the two-argument execute promises.
        return execute(parameterMap, actor, -1);
    }

    /**
     * The parameters the map does not give take the template's values (formulas evaluated).
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor, int reportIndex) {
        // The map is copied so that filling in defaults never changes the caller's map. A null map
        // counts as no parameters given.
        Map<String, Object> parameters = parameterMap == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parameterMap);
        // This fills in, from the template's values, only the parameters the map lacks.
        WorkBookHelper.apply4Parameters(parameters, reportParameterAttr);
        // The executor gets the filled-in copy, not parameterMap.
        return actor.createWorkBookExecutor(this, new HashMap()).execute(parameters, actor, reportIndex);
    }

    /**
     * Reads the workbook from the XML in the stream, and closes the stream.
     */
    public void readStream(InputStream in) throws Exception {
        readStream(in, true);
    }

    /**
     * Reads the workbook from the XML in the stream; with {@code close} the stream is closed after.
     */
    public void readStream(InputStream in, boolean close) throws Exception {
        try {
            XMLTools.readInputStreamXML(this, in);
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    /**
     * Writes the workbook's XML to the stream.
     */
    public void export(OutputStream out) {
        XMLTools.writeOutputStreamXML(this, out);
    }

    public void readXML(XMLableReader reader) {
        // Only child elements of WorkBook are handled. Tags not named below are skipped without
        // error.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("TableDataMap".equals(tag)) {
            readTableDatas(reader, tableDatas);
        } else if ("ReportParameterAttr".equals(tag)) {
            reportParameterAttr = (ReportParameterAttr) reader.readXMLObject(new ReportParameterAttr());
        } else if ("ReportWebAttr".equals(tag)) {
            reportWebAttr = (ReportWebAttr) reader.readXMLObject(new ReportWebAttr());
        } else if ("ElementCaseMobileAttrProvider".equals(tag)) {
            reportMobileAttr = (ElementCaseMobileAttr) reader.readXMLObject(new ElementCaseMobileAttr());
        } else if ("AttrMarks".equals(tag)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        // A mark whose class cannot be read comes back null and is dropped; the
                        // other marks are still read.
                        IOFileAttrMark mark = (IOFileAttrMark) XMLTools.readXMLable(r);
                        if (mark != null) {
                            addAttrMark(mark);
                        }
                    }
                }
            });
        } else if ("Report".equals(tag)) {
            // The name is read before the sheet, while the reader is still on the Report element.
            String name = reader.getAttrAsString("name", null);
            TemplateReport report = (TemplateReport) XMLTools.readXMLable(reader);
            if (report != null) {
                // An unnamed sheet is named by its place from 1. For example, with two sheets
                // already added it becomes "sheet3". A sheet that cannot be read is skipped, so
                // the sheets after it move up one place.
                addReport(name == null ? "sheet" + (reports.size() + 1) : name, report);
            }
        }
    }

    /**
     * Reads the data sets of a template file's "TableDataMap" into the map, by their names.
     */
    public static void readTableDatas(XMLableReader reader, final Map<String, TableData> tableDatas) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                    String name = r.getAttrAsString("name", null);
                    TableData tableData = (TableData) XMLTools.readXMLable(r);
                    // A data set with no name, or one that cannot be read, is dropped. A later one
                    // with the same name replaces the earlier.
                    if (name != null && tableData != null) {
                        tableDatas.put(name, tableData);
                    }
                }
            }
        });
    }

    /**
     * Writes the data sets ("TableDataMap") and the parameter attribute of a template file, as a
     * workbook and a form keep them.
     */
    public static void writeTableDatasAndParameters(XMLPrintWriter writer, Map<String, TableData> tableDatas,
                                                    ReportParameterAttr reportParameterAttr) {
        // An empty map writes no TableDataMap, and reading a file without one leaves the map
        // empty, so the empty case survives a write and a read.
        if (!tableDatas.isEmpty()) {
            writer.startTAG("TableDataMap");
            for (Map.Entry<String, TableData> entry : tableDatas.entrySet()) {
                // The class attribute is what lets XMLTools.readXMLable build the right TableData
                // subclass when the file is read.
                writer.startTAG("TableData").attr("name", entry.getKey()).classAttr(entry.getValue().getClass());
                entry.getValue().writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        if (reportParameterAttr != null) {
            writer.startTAG("ReportParameterAttr");
            reportParameterAttr.writeXML(writer);
            writer.end();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The version written is always the current one, whatever version the file was read from.
        writer.startTAG("WorkBook").attr("xmlVersion", String.valueOf(XMLVersion.CURRENT));
        writeTableDatasAndParameters(writer, tableDatas, reportParameterAttr);
        if (reportWebAttr != null) {
            writer.startTAG("ReportWebAttr");
            reportWebAttr.writeXML(writer);
            writer.end();
        }
        if (reportMobileAttr != null) {
            // No tag is opened here. readXML looks for ElementCaseMobileAttrProvider, so the
            // element this attribute writes must carry that tag.
            reportMobileAttr.writeXML(writer);
        }
        if (!attrMarks.isEmpty()) {
            writer.startTAG("AttrMarks");
            for (IOFileAttrMark mark : attrMarks.values()) {
                // Each mark is written under its own tag, the key readXML files it back under.
                XMLTools.writeXMLable(writer, mark, mark.xmlTag());
            }
            writer.end();
        }
        for (int i = 0; i < reports.size(); i++) {
            // Sheets are written in list order, each with the name at the same index.
            writer.startTAG("Report").classAttr(reports.get(i).getClass()).attr("name", reportNames.get(i));
            ((XMLable) reports.get(i)).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * @return a workbook with copies of the sheets, data sets, parameters and marks
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields as they are, so every list, map and attribute below is
        // replaced so the clone shares none of them with this workbook.
        WorkBook cloned = (WorkBook) super.clone();
        // The lists are replaced before addReport is called. Otherwise addReport would append the
        // copies to the original's lists.
        cloned.reports = new ArrayList<TemplateReport>();
        cloned.reportNames = new ArrayList<String>();
        for (int i = 0; i < reports.size(); i++) {
            // addReport also makes the clone the book of each copied sheet.
            cloned.addReport(reportNames.get(i), (TemplateReport) ((XMLable) reports.get(i)).clone());
        }
        cloned.tableDatas = new LinkedHashMap<String, TableData>();
        for (Map.Entry<String, TableData> entry : tableDatas.entrySet()) {
            cloned.tableDatas.put(entry.getKey(), (TableData) entry.getValue().clone());
        }
        cloned.reportParameterAttr = reportParameterAttr == null ? null : (ReportParameterAttr) reportParameterAttr.clone();
        cloned.attrMarks = new LinkedHashMap<String, IOFileAttrMark>();
        for (Map.Entry<String, IOFileAttrMark> entry : attrMarks.entrySet()) {
            cloned.attrMarks.put(entry.getKey(), entry.getValue().clone());
        }
        cloned.reportWebAttr = reportWebAttr == null ? null : (ReportWebAttr) reportWebAttr.clone();
        cloned.reportMobileAttr = reportMobileAttr == null ? null : (ElementCaseMobileAttr) reportMobileAttr.clone();
        return cloned;
    }
}
