/*
 * Handles the no_client print command by exporting the session's print preview pages to the
 * response as a PDF. An expired session id is reported through the error handler instead. A
 * preview request or an IE browser gets the PRINT exporter and a clientPrint request attribute;
 * otherwise the EMBED_PRINT exporter is used and the print is logged. Non-preview requests also
 * report use of the feature to the plugin function processor when one is present.
 */
package com.fr.web.core.actions;

import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.PDFExportType;
import com.fr.io.exporter.PDFExporterProcessor;
import com.fr.log.LogUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reserve.PDFExporterFactory;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoClientPrintAction extends AbstractRequestInterceptor {
    /**
     * Record type with code 33, passed to LogUtils.recordPrintInfo only for embedded prints.
     */
    private static final DeclareRecordType PRINT_NO_CLIENT_RECORD_TYPE = new DeclareRecordType((short) 33, "print_noclient");

    /**
     * Describes the no-client print feature to the function processor; its id is generated by
     * FunctionHelper from the com.fr.print.noclient key.
     */
    private static final FunctionProcessor noClientPrintFunction = new AbstractFunctionProcessor(){

                @Override
                public int getId() {
                    return FunctionHelper.generateFunctionID("com.fr.print.noclient");
                }

                @Override
                public String getLocaleKey() {
                    return "FR-Engine_No_Client_Print";
                }
            };

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {

        ReportSessionIDInfor se = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
        if (se == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDInfor + "\" time out.");
            return;
        }
        ReportRepositoryDeal rd = new ReportRepositoryDeal(req, se);

        // The content type is set before the exporter writes, because headers must be fixed before
        // the body is committed.
        res.setContentType("application/pdf");
        PDFExporterProcessor pep;
        // parseBoolean gives false for a missing or non-true value, so a request without preview
        // counts as a real print.
        Boolean preview = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(req, "preview"));
        if(!preview) {
            registerPrintFunction();
        }
        // Only the EMBED_PRINT branch logs the print, so preview and IE requests are not recorded
        // here, although an IE non-preview request still registers the function above.
        if (preview || rd.getBrowser().isIE()) {
            req.setAttribute("clientPrint", "true");
            pep = PDFExporterFactory.getPDFExporter(PDFExportType.PRINT);
        } else {
            pep = PDFExporterFactory.getPDFExporter(PDFExportType.EMBED_PRINT);
            LogUtils.recordPrintInfo(se.getBookPath(), se.getParameterMap4Execute4Consisent(), PRINT_NO_CLIENT_RECORD_TYPE, se);
        }
        OutputStream os = res.getOutputStream();
        pep.export(os, null, se.getPrintPreviewPageSet4Traversing(), rd, null );
        os.flush();
        os.close();
    }


    public String getCMD() {
        return "no_client";
    }

    /**
     * 记录无客户端打印功能的使用
     */
    private void registerPrintFunction() {
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        if (processor != null) {
            processor.recordFunction(noClientPrintFunction);
        }
    }
}
