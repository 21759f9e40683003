/*
 * Answers a request for one report template once its session is resolved. It returns silently when
 * the session is missing and first runs an optional pretreatment processor. Then, by request
 * parameter, it exports (keeping the session alive), writes an offline page, or renders the page.
 * Rendering sends mobile devices a JSON description and others HTML. For HTML, the actor's
 * template context gets the locale, build number, plugin script and style snippets and, under AMD,
 * rendered config and entry scripts. Embedded reportlets take the same rendering path with their
 * own actor.
 */
package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.entity.AMDConstants;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.FormatActionProvider;
import com.fr.report.fun.ReportPretreatmentProcessor;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.StylePlaceHolder;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 普通的单个的模板.
 */
public class ReportletDealWith {
	/**
	 * Passed to setDateHeader as the Expires time in milliseconds since the epoch; a negative
	 * value lies in the past, so the page counts as already expired.
	 */
	private static int CACHEEXPIRES = -10;

	/**
	 * Only static entry points exist, so instances are never needed.
	 */
	private ReportletDealWith() {
	}

	/**
	 * 处理普通的模板.
	 *
	 * @param req
	 *            HTTP请求
	 * @param res
	 *            HTTP响应
	 * @param wl
	 *            weblet
	 * @throws Exception
	 */
	public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, Weblet wl) throws Exception {
		String sessionID = SessionDealWith.generateSessionID(req, res, wl);

		if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
			// weblet文件没有找到，或者可能已经销毁.
			return;
		}

		// Looked up as a single registered extension; when none is registered the step is skipped.
		// It runs before any dispatch, so it sees the request and response before anything is
		// written.
		ReportPretreatmentProcessor processor = (ReportPretreatmentProcessor) ExtraReportClassManager.getInstance().getSingle(
				"ReportPretreatmentProcessor");
		if (processor != null) {

			processor.process(req, res, sessionID);
		}

		// Only presence is tested here, and format wins over isWriteOfflinePage when both are
		// sent. Its value is read again in turnToExport to pick the provider.
		if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
			turnToExportWithSessionKept(req, res, sessionID);
		} else if (WebUtils.getHTTPRequestParameter(req, "isWriteOfflinePage") != null) {
			PrintWriter pw = WebUtils.createPrintWriter(res);
			// The session ID is wrapped into a small object literal string, for example abc
			// becomes {sessionID:"abc"}.
			OfflineUtils.offlineWrite(req, res, pw, "{sessionID:\"" + sessionID + "\"}");
		} else {
			// 处理成html
			dealWithPageHtml(req, res, sessionID, null);

		}
	}

	/**
	 * Export runs between keepAlive and close so the session is not cleaned up during a long
	 * export. Close is reached even if turnToExport throws.
	 */
	public static void turnToExportWithSessionKept(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
		ExportSessionKeeper.getInstance().keepAlive(sessionID);
		try {
			// 导出
			turnToExport(req, res, sessionID);
		} finally {
			ExportSessionKeeper.getInstance().close(sessionID);
		}
	}

	public static void turnToExport(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// A provider registered for this format value takes over the whole export; otherwise the
		// built-in export runs, embedded only when __embed__ is exactly "true" ("TRUE" or "1"
		// count as false).
		FormatActionProvider processor = FormatActionFactory.getReqProcessor(WebUtils.getHTTPRequestParameter(req,
				"format"));
		if (processor != null) {
			processor.doAction(req, res);
		} else {
			ExportService.dealWithExport(req, res, sessionID,
					"true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
		}
	}

	/**
	 * embedded 的tpl引用
	 *
	 * @param request
	 *            HTTP请求
	 * @param response
	 *            HTTP响应
	 * @param wl
	 *            嵌入的reportlet
	 * @throws Exception
	 */
	public static void dealWithEmbeddedReportlet(HttpServletRequest request, HttpServletResponse response,
			EmbeddedTplReportlet wl) throws Exception {
		String sessionID = SessionDealWith.generateSessionID(request, response, wl);

		if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
			// weblet文件没有找到，或者可能已经销毁.
			return;
		}

		// Passing the reportlet's own actor means dealWithPageHtml skips deriving one from the
		// request.
		dealWithPageHtml(request, response, sessionID, wl.getActor());

	}

	private static void dealWithPageHtml(HttpServletRequest request, HttpServletResponse res, String sessionID,
			Actor actor) throws Exception {
		// An ID can pass the checks in the callers yet still yield no info here; then nothing is
		// written to the response.
		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (infor == null) {
			return;
		}
		if (actor == null) {
			// 不嵌入到tpl中的执行
			actor = ActorFactory.getActor(request, infor.getActor());
		}
		// The device check comes before any actor-specific output, so mobile clients never reach
		// dealWithHtml even with an embedded actor.
		if (WebUtils.getDevice(request).isMobile()) {
			dealWithMobile(request, res, infor, actor);
		} else {
			dealWithHtml(request, res, infor, actor);
		}

	}

	/**
	 * 处理手机
	 *
	 * @param request
	 *            HTTP请求
	 * @param res
	 *            HTTP响应
	 * @param infor
	 *            sessionID信息
	 * @param actor
	 *            actor
	 * @throws Exception
	 */
	public static void dealWithMobile(HttpServletRequest request, HttpServletResponse res, ReportSessionIDInfor infor,
			Actor actor) throws Exception {
		JSONObject jo = JSONObject.create();
		// Report attributes and schedule type come from the actor stored in the session info.
		Actor realActor = infor.getActor();
		ElementCaseMobileAttr eca = infor.getContextBook().getReportMobileAttr();
		if (eca != null) {
			eca.createJSONConfig(jo);
		}

		JSONObject reportAttr = realActor.createReportWebAttr4Mobile(request, infor);
		if (reportAttr != null) {
			jo.put("reportAttr", reportAttr);
		}

		jo.put("sessionid", infor.getSessionID());
		jo.put("schShowType", realActor.getScheduleShowType());
		// sheet
		int sheet = infor.getReportCount();
		// Sheet names are listed only for two or more reports, and null names are dropped, so with
		// three sheets whose middle name is null the array holds two names and no longer lines up
		// with sheet indices.
		if (sheet > 1) {
			JSONArray sheetValue = new JSONArray();
			jo.put("sheets", sheetValue);
			for (int i = 0; i < sheet; i++) {
				String value = infor.getReportName(i);
				if (value != null) {//可能出现某个sheet的名字是空的情况,这里不去构造这个JSONObject
					sheetValue.put(value);
				}
			}
		}
		ReportParameterAttr rsa = getReportParameterAttr(infor);
		ReportRepositoryDeal reportRepositoryDeal = new ReportRepositoryDeal(request, infor);

		// Delay, window and mobile parameter widgets are added only when the panel is to be shown
		// and the workbook defines parameter attributes; otherwise the JSON has none of these
		// keys.
		if (ReportWebUtils.isShowParameterPanel(reportRepositoryDeal) && rsa != null) {
			jo.put("delay", rsa.isDelayPlaying());
			jo.put("isShowWindow", rsa.isShowWindow());
			ParameterUI pui = rsa.getParameterUI();
			//只去执行参数面板中的部件，参数中的其它部分不解析！
			if (pui != null) {
				pui.executeMobileParaWidgets(reportRepositoryDeal, jo);
			}
		}
		WebUtils.printAsJSON(res, jo);
	}

	private static ReportParameterAttr getReportParameterAttr(ReportSessionIDInfor infor) {
		TemplateWorkBook workBook = infor.getWorkBookDefine();
		// A session without a workbook definition yields null, which the caller treats as no
		// parameter panel.
		return workBook == null ? null : workBook.getReportParameterAttr();
	}

	private static void dealWithHtml(HttpServletRequest request, HttpServletResponse res, ReportSessionIDInfor infor,
			Actor actor) throws IOException {
		// Entries put below overwrite any same-named keys the actor placed in this map.
		Map tplMap = actor.createContext4Tpl(request, infor);

		// Headers must be set before flushHtml writes the body, since they cannot change once the
		// response is committed.
		makeSureNotUseCacheWhenBack(res);

		tplMap.put("__fr_locale__", createLocaleStr(request, infor));
		// v是全平台的版本
		tplMap.put("__v__", GeneralUtils.readBuildNO());
		String placeHolders = createScriptPlaceHolderString();
		// Empty results are not put, so an existing PageScript or PageStyle value from the actor's
		// map stays as it was.
		if (StringUtils.isNotEmpty(placeHolders)) {
			tplMap.put("PageScript", placeHolders);
		}
		String stylePlaceHolder = createStylePlaceHolderString();
		if (StringUtils.isNotEmpty(stylePlaceHolder)) {
			tplMap.put("PageStyle", stylePlaceHolder);
		}
		//如果支持amd用新的jquery模块输出
		if (AMDConstants.isSupportAMD()) {
			// mainConfig is rendered and stored first because the entry template is rendered from
			// the same map and can then use it; swapping these steps would leave mainConfig out of
			// the entry.
			String mainConfig = TemplateUtils.renderTemplate("/com/fr/web/main_config.js", tplMap);
			tplMap.put("mainConfig", mainConfig);

			String entry = TemplateUtils.renderTemplate("/com/fr/web/core/tpl/page.entry.tpl",
					tplMap);
			tplMap.put("entry", entry);
		}
		try {

			// Failures while writing the page are logged and swallowed, so the caller returns
			// normally even if output is partial.
			actor.flushHtml(request, res, tplMap, infor);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

	}

	private static String createLocaleStr(HttpServletRequest request, ReportSessionIDInfor infor) {
		String locale = (String) infor.getParameterValue("fr_locale");
		// A non-empty fr_locale session parameter wins over the request parameter; either value
		// passes through replaceScript4Xss before it reaches the page.
		if (StringUtils.isNotEmpty(locale)) {
			return CommonUtils.replaceScript4Xss(locale);
		}
		return CommonUtils.replaceScript4Xss(WebUtils.getHTTPRequestParameter(request, "fr_locale"));
	}

	/**
	 * 在report的后面添加js,用于在report.tpl里面的占位符中插入js
	 *
	 * @return 返回 插入js字符串
	 */
	private static String createScriptPlaceHolderString() {
		// Snippets from every registered JavaScriptPlaceHolder are joined in the set's iteration
		// order with no separator; with none registered the result is empty and the caller skips
		// it.
		StringBuilder sb = new StringBuilder();
		ExtraReportClassManager extraReportClassManager = ExtraReportClassManager.getInstance();
		Set<JavaScriptPlaceHolder> javaScriptPlaceHolders = (Set<JavaScriptPlaceHolder>) (Set) extraReportClassManager
				.getArray("JavaScriptPlaceHolder");

		Iterator<JavaScriptPlaceHolder> iterator = javaScriptPlaceHolders.iterator();
		while (iterator.hasNext()) {
			JavaScriptPlaceHolder holder = iterator.next();

			sb.append(holder.placeHolderContent());

		}
		return sb.toString();
	}

	private static String createStylePlaceHolderString() {
		// Same joining as for scripts, over the registered StylePlaceHolder extensions.
		StringBuilder sb = new StringBuilder();
		ExtraReportClassManager extraReportClassManager = ExtraReportClassManager.getInstance();
		Set<StylePlaceHolder> stylePlaceHolders = (Set<StylePlaceHolder>) (Set) extraReportClassManager
				.getArray("StylePlaceHolder");

		Iterator<StylePlaceHolder> iterator = stylePlaceHolders.iterator();
		while (iterator.hasNext()) {
			StylePlaceHolder holder = iterator.next();

			sb.append(holder.placeHolderContent());

		}
		return sb.toString();
	}

	/**
	 * 后退时不使用cache
	 *
	 * @param res
	 *            HTTP响应对象
	 */
	private static void makeSureNotUseCacheWhenBack(HttpServletResponse res) {
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		res.setDateHeader("Expires", CACHEEXPIRES);
	}
}
