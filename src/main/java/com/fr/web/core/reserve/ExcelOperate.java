package com.fr.web.core.reserve;

import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.excel.stream.StreamExcel2007Exporter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Excel format: an .xlsx file written by the request's "extype": "simple" as the report is laid
 * out, "stream" the same through the streaming workbook, "sheet" a sheet a page, and otherwise
 * ("page") the pages of a report on one sheet.
 */
public class ExcelOperate extends DefaultOperate {

    public void setContent(HttpServletRequest req, HttpServletResponse res, String fileName, boolean useUTF8) {
        // Every extype gets the same .xlsx headers.
        ExportUtils.setExcel2007Content(res, fileName);
    }

    public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res,
                                             ReportSessionIDInfor sessionIDInfor, String format) {
        // Compared ignoring case; a missing or unmatched extype falls to the page exporter.
        String extype = WebUtils.getHTTPRequestParameter(req, "extype");
        AppExporter exporter;
        // "simple" and "stream" keep this record type; "sheet" and the page export record a page
        // export.
        DeclareRecordType recordType = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
        if (ComparatorUtils.equalsIgnoreCase("simple", extype)) {
            exporter = new ExcelExporter();
        } else if (ComparatorUtils.equalsIgnoreCase("stream", extype)) {
            exporter = new StreamExcel2007Exporter();
        } else if (ComparatorUtils.equalsIgnoreCase("sheet", extype)) {
            exporter = new PageToSheetExcelExporter();
            recordType = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
        } else {
            exporter = new PageExcelExporter();
            recordType = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
        }
        ExportCollection collection = ExportCollection.create();
        collection.setExporter(exporter);
        collection.setRecordType(recordType);
        return collection;
    }
}
