/*
 * Answers a client's request for native print settings: it reads the session's workbook, merges
 * its print attributes with the first paper setting, and returns them as JSON or as a JSONP call.
 * Orientation, paper size and margins come from the workbook's page setup only when the matching
 * inherit flag is set and a paper setting exists; otherwise the native print attributes are used.
 * After replying it records the feature use with a plugin function processor, if one is present,
 * and logs the print against the book path and parameters.
 */
package com.fr.web.core.actions;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.print.NativePrintAttr;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NativePrintAttrAction extends AbstractRequestInterceptor {
    /**
     * Record type passed to LogUtils.recordPrintInfo so this log entry is tagged as a native
     * print.
     */
    private final static DeclareRecordType nativePrintRecordType = new DeclareRecordType((short) 34, "print_native");
    /**
     * Accepts only dotted identifier paths such as cb or app.print_done; anything else, like cb(1)
     * or a name starting with a digit, falls back to plain JSON.
     */
    private static final Pattern CALLBACK_PATTERN = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");
    /**
     * Describes the native print feature to the plugin FunctionProcessor; its id is derived from a
     * fixed feature name.
     */
    private static final FunctionProcessor printFunctionProcessor = new AbstractFunctionProcessor() {
        public int getId() {
            return FunctionHelper.generateFunctionID("com.fr.print.native");
        }

        public String getLocaleKey() {
            return "FR-Engine_Native_Print";
        }
    };

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDString) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDString);
        // An expired or unknown session gets the error handler's time-out message and no JSON.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDString + "\" time out.");
            return;
        }

        NativePrintAttr nativePrintAttr = ReportUtils.getPrintSettingsFromWorkbookAndGlobal(sessionIDInfor.getContextBook())
                .getNativePrintAttr();

        PaperSettingProvider basicPs = null;
        List pSL = ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook());
        // Only the first paper setting serves as the inherit source; with none, every inherit flag
        // is ignored.
        if (pSL != null && !pSL.isEmpty()) {
            basicPs = (PaperSettingProvider) pSL.get(0);
        }

        JSONObject tojson = new JSONObject();
        tojson.put("printerName", nativePrintAttr.getPrinterName());

        // 纸张方向
        int orientation = nativePrintAttr.isInheritPageLayoutSetting() && basicPs != null
                ? basicPs.getOrientation()
                : nativePrintAttr.getOrientation();
        tojson.put("orientation", orientation);

        // 纸张大小
        PaperSize paperSize = nativePrintAttr.isInheritPagePaperSetting() && basicPs != null
                ? basicPs.getPaperSize()
                : nativePrintAttr.getPaperSize();
        JSONObject paperSizeJSON = new JSONObject();
        // Paper width and height are sent as the values of toMMValue4Scale2, whereas the margins
        // below are concatenated into strings.
        paperSizeJSON.put("width", paperSize.getWidth().toMMValue4Scale2());
        paperSizeJSON.put("height", paperSize.getHeight().toMMValue4Scale2());
        tojson.put("paperSize", paperSizeJSON);

        // 打印份数
        tojson.put("copy", nativePrintAttr.getCopy());

        // 打印范围
        tojson.put("pageType", nativePrintAttr.getPageType().getIndex());
        tojson.put("pageIndex", nativePrintAttr.getArea());

        tojson.put("fitPaperSize", nativePrintAttr.isFitPaperSize());
        tojson.put("scalePercent", nativePrintAttr.getScalePercent());

        // 页边距
        Margin margin = nativePrintAttr.isInheritPageMarginSetting() && basicPs != null
                ? basicPs.getMargin()
                : nativePrintAttr.getMargin();
        tojson.put("marginTop", margin.getTop().toMMValue4Scale2() + "");
        tojson.put("marginLeft", margin.getLeft().toMMValue4Scale2() + "");
        tojson.put("marginBottom", margin.getBottom().toMMValue4Scale2() + "");
        tojson.put("marginRight", margin.getRight().toMMValue4Scale2() + "");

        // 添加报表总页数信息
        tojson.put("reportTotalPage", sessionIDInfor.getPrintPageCount());

        // 记录下 print.native功能 使用信息
        recordPrintFunction();

        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        if (StringUtils.isEmpty(callback) || !CALLBACK_PATTERN.matcher(callback).matches()) {
            WebUtils.printAsJSON(res, tojson);
        } else {
            WebUtils.printAsString(res, callback + "(" + tojson.toString() + ")");
        }

        // 记录日志
        LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(),
                nativePrintRecordType, sessionIDInfor);
    }

    /**
     * cmd 命令
     *
     * @return cmd
     */
    public String getCMD() {
        return "get_native_print_attr";
    }

    private void recordPrintFunction() {
        FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
        // processor可能不存在
        if (fp != null) {
            fp.recordFunction(printFunctionProcessor);
        }
    }
}
