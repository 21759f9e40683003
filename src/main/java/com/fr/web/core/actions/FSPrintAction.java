/*
 * Handles fs_print by writing one page of a report session's print preview. The output is either a
 * Flash (SWF) stream or, for other callers of exportPrintPreview, a PNG image. The session comes
 * from the request's session ID; without one, the reply is the plain text done. Otherwise the
 * session's offset is recomputed, the page chosen by pn and id is rendered to the response stream,
 * and a flash print may be logged.
 */
package com.fr.web.core.actions;

import com.fr.data.NetworkHelper;
import com.fr.general.DeclareRecordType;
import com.fr.general.IOUtils;
import com.fr.io.exporter.SWFExporter;
import com.fr.log.LogUtils;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * cmd=fs_print, 输出打印预览页: swf 或 png.
 *
 */
public class FSPrintAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        // This command always takes the SWF branch.
        exportPrintPreview(req, res, true);
    }

	public String getCMD() {
		return "fs_print";
	}

    private static int getPageNumber(HttpServletRequest req) {
        int pn = 0;

        String pnStr = WebUtils.getHTTPRequestParameter(req, "pn");

        // pn defaults to 0 when absent; a non-numeric value makes parseInt throw.
        if (pnStr != null) {
            pn = Integer.parseInt(pnStr);
        }

        return pn;
    }

    public static void exportPrintPreview(HttpServletRequest req, HttpServletResponse res, boolean printPreview) throws Exception{
        res.setHeader("Cache-Control", "private");
        // setHeader replaces the earlier value, so only max-age=1 is sent.
        res.setHeader("Cache-Control", "max-age=1");

        ReportSessionIDInfor si = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(NetworkHelper.getHTTPRequestSessionIDParameter(req));

        if (si == null) {
            writeDone(res);
            return;
        }
        OffsetCalculator calculator = new OffsetCalculator();
        // OffsetCalculator derives the offset from the session, which stores it before the page is
        // requested.
        si.setoffset(calculator.calculate(si));

        ReportPageProvider rpp = si.getPrintPreviewReportPage(getPageNumber(req), WebUtils.getHTTPRequestParameter(req, "id"));

        OutputStream out = res.getOutputStream();

        if (printPreview) {
            exportSwf(req, res, rpp, out);
        } else {
            res.setContentType("image/png");

            IOUtils.writeImage(rpp.toImage(), "png", out);
        }

        out.flush();
        // A failure to close is ignored, so the print is still recorded below.
        try {
            out.close();
        } catch (IOException e) {
        }

        recordFlashPrint(req, si);
    }

    private static void recordFlashPrint(HttpServletRequest req, ReportSessionIDInfor si) {
        // Only requests carrying __flashfirstpm__ are logged, as a flash print with the session's
        // book path and parameters.
        if (WebUtils.getHTTPRequestParameter(req, "__flashfirstpm__") != null) {
            LogUtils.recordPrintInfo(si.getBookPath(),
                    si.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_FLASH, si);
        }
    }

    private static void exportSwf(HttpServletRequest req, HttpServletResponse res, ReportPageProvider rpp, OutputStream out) throws Exception {
        boolean isPrintAsImage = WebUtils.getHTTPRequestBoolParameter(req, "isPrintAsImage");
        boolean isPPAPI = WebUtils.getHTTPRequestBoolParameter(req, "isPPAPI");

        res.setContentType("application/x-shockwave-flash");

        SWFExporter exporter = new SWFExporter(isPrintAsImage, isPPAPI);
        String pageSet = "ArrayPageSet";
        // The page set is built by StableFactory from this single page and a false flag, then
        // exported as SWF.
        PageSetProvider set = (PageSetProvider) StableFactory.getMarkedInstanceObjectFromClass(pageSet,
                new Object[]{new ReportPageProvider[]{rpp}, Boolean.valueOf(false)},
                PageSetProvider.class);
        exporter.export(out, set);
    }

    /**
     * Reply for a missing session, sent instead of any page.
     */
    private static void writeDone(HttpServletResponse res) throws Exception {
        res.setContentType("text/plain");
        PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print("done");
		writer.flush();
		writer.close();
    }

}
