/*
 * Serves the "export" operation for report sessions. process checks the PrintExport license, sends
 * requests carrying a cmd parameter to the polling and register-check actions, and otherwise calls
 * dealWithExport. dealWithExport checks the license again, resolves the session, then has an
 * extension processor, a registered plugin or else DefaultExportExtension, name the file and build
 * a collection that performs the export for the requested format, followed by a memory check and
 * clearing "genpdfprint".
 */
package com.fr.web.core.reserve;

import com.fr.data.NetworkHelper;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExportExtensionProcessor;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportService extends NoOPService {
	/**
	 * These receivers are created with each service instance and shared by all of its cmd
	 * requests.
	 */
	private RequestCMDReceiver[] actions = new RequestCMDReceiver[]{
			new ExportPollingAction(), new ExportCheckRegister()
	};

	/**
	 * op.
	 *
	 * @return 操作名
	 */
	public String actionOP() {
		return "export";
	}

	/**
	 * 处理请求.
	 * 
	 * @param req  请求
	 * @param res  响应
	 * @param sessionID  会话ID
	 * @throws Exception 异常
	 */
	public void process(HttpServletRequest req,
						HttpServletResponse res,
						String sessionID) throws Exception {
        //检查证书
        checkRegistEdition(req);

		// Any non-null cmd value routes the request to the receivers and skips the export.
		if (WebUtils.getHTTPRequestParameter(req, "cmd") != null) {
			//进度条缓存结果
			WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
			return;
		}

        dealWithExport(req, res, sessionID, false);
	}
	
    /**
     * Static and doing its own license check, so it also applies when called directly rather than
     * through process.
     */
    public static void dealWithExport(HttpServletRequest req, HttpServletResponse res,
									   String sessionID, boolean jsIsHyperLink) throws Exception {
        //检查证书
        checkRegistEdition(req);

		if (sessionID == null) {
			sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
		}

		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		
		// An unknown session ID ends the request without writing headers or a body.
		if(sessionIDInfor == null) {
			return;
		}

		NetworkHelper.setCacheSettings(res);
		ExportExtensionProcessor processor = getExportExtensionProcessor();
		String fileName = processor.fileName(req, sessionIDInfor);
		String reportType = WebUtils.getHTTPRequestParameter(req, "format");
		processor.createCollection(req, res, sessionIDInfor, reportType, fileName, jsIsHyperLink)
				.doExport(req, res, sessionIDInfor, reportType);

		//执行完成后检测内存是否存在问题
		MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
		sessionIDInfor.setAttribute("genpdfprint", Boolean.FALSE);
    }

    /**
     * 检查证书
     * @param req 请求
     */
    private static void checkRegistEdition(HttpServletRequest req) {
		// When PrintExport is unsupported an exception is always thrown; requests that carry a
		// session ID parameter get the variant constructed with true.
		if (!VT4FR.PrintExport.support()) {
            if (NetworkHelper.getHTTPRequestSessionIDParameter(req) == null) {
                throw new RegistEditionException(VT4FR.PrintExport);
            }

            throw new RegistEditionException(VT4FR.PrintExport, true);
		}
    }

	private static ExportExtensionProcessor getExportExtensionProcessor() {
		ExportExtensionProcessor processor = (ExportExtensionProcessor)ExtraReportClassManager
				.getInstance().getSingle("ExportExtensionProcessor");

		if (processor == null) {
			processor = new DefaultExportExtension();
		}

		return processor;
	}
}
