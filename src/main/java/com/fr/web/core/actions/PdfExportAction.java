/*
 * Exports the print preview of a report session as a PDF stream on the "native" command. It finds
 * the session from the request's session ID and reports a time-out through the shared error
 * handler when none exists. Otherwise it recalculates the preview offset, streams the preview
 * pages as PDF to the response, and then logs a PDF print record with the session's template path
 * and parameters.
 */
package com.fr.web.core.actions;

import com.fr.data.NetworkHelper;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.PDFExporterProcessor;
import com.fr.log.LogUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reserve.PDFExporterFactory;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Note: 导出返回类型为pdf的流
 * 
 */
public class PdfExportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "native";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String sessionId = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionId);
        if (reportSessionIDInfor == null) {
            // Returning here means no PDF headers or body are written for a stale session.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionId + "\" time out.");
            return;
        }

        //计算预览偏移值
        reportSessionIDInfor.setoffset(new OffsetCalculator().calculate(reportSessionIDInfor));
        
		//Export as pdf.
        res.setContentType("application/pdf");
		PDFExporterProcessor exporter = PDFExporterFactory.getPDFExporter(true);
		OutputStream out = res.getOutputStream();
		exporter.export(out, reportSessionIDInfor.getPrintPreviewPageSet4Traversing());
		out.flush();
		// The print record is written only after the stream is closed, so a failed export throws
		// before anything is logged.
		out.close();
         // 记录日志
          LogUtils.recordPrintInfo(reportSessionIDInfor.getBookPath() , reportSessionIDInfor.getParameterMap4Execute4Consisent() , DeclareRecordType.PRINT_TYPE_PDF , reportSessionIDInfor);
    }
}
