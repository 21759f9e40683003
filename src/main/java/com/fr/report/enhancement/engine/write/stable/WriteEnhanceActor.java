/*
 * Builds the page for the enhanced fill-in preview of a report. createContext4Tpl gathers one JSON
 * config from the session's workbook in this order: sheet names, web-write settings, background
 * and stash data, then the parameter panel, then toolbars. It stores that config as a string under
 * report_args and renders the start script from the context. flushHtml then adds the document type
 * and the style and script links to the resource map and writes the page template, or a notice
 * page for old Internet Explorer. Each of the three create steps catches and logs its own
 * exception and keeps whatever it already added.
 */
package com.fr.report.enhancement.engine.write.stable;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.entity.AMDConstants;
import com.fr.base.parameter.ParameterUI;
import com.fr.form.main.parameter.FormParameterUI;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.core.ReportUtils;
import com.fr.report.enhancement.engine.write.bridge.ParameterPanelBridge;
import com.fr.report.enhancement.engine.write.bridge.ToolBarManagerBridge;
import com.fr.report.enhancement.engine.write.bridge.WebWriteBridge;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.report.Report;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.StashDataProvider;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteEnhanceActor extends WriteActor {
	/**
	 * Context key under which dealWithFitConfig stores the fit config as a string; nothing is
	 * stored under it when no fit processor is registered.
	 */
	private static final String FIT_CONFIG = "__fitConfig__";
	/**
	 * Usage marker handed to the function processor's recordFunction at the end of flushHtml; its
	 * id is generated from a fixed package string, so every call records the same id.
	 */
	public static final FunctionProcessor ONEFUNCTION = new AbstractFunctionProcessor() {
		@Override
		public int getId() {
			return FunctionHelper.generateFunctionID("com.fr.report.enhancement.engine.write");
		}

		@Override
		public String getLocaleKey() {
			return "FR-Engine_WriteEnhancePreview";
		}
	};

	/**
	 * @return panelType
	 */
	@Override
	public String panelType() {
		return "write_plus";
	}

	/**
	 * 描述 报表填报预览
	 *
	 * @return description
	 */
	@Override
	public String description() {
		return Inter.getLocText("FR-Engine_WriteEnhancePreview");
	}

	@Override
	public ToolBarManager[] toolbarManagers(Repository repository) {
		// Toolbars for this view reach the browser through the report_args config built in
		// createToolBarManagers, not through this array.
		return new ToolBarManager[0];
	}

	@Override
	public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfo) {
		// 调试模式下刷新脚本和样式资源
		if(StableUtils.isDebug()) {
			StableFactory.refreshJavaScriptFiles();
			StableFactory.refreshTypeStyleFiles();
		}

		// The common pane context is the base that later steps add to. The calculator carries the
		// book under Report.KEY so that toolbar JSON built later can evaluate against it.
		Map<String, Object> context = ReportWebUtils.context4CommonPaneTpl(req, sessionIDInfo);
		Calculator calculator = Calculator.createCalculator();

		FineBook book = sessionIDInfo.getContextBook();
		calculator.setAttribute(Report.KEY, book);

		ReportRepositoryDeal rd = new ReportRepositoryDeal(req, sessionIDInfo, 96);
		JSONObject config = JSONObject.create();
		// The three builders write into the same config object under separate keys. Config is
		// serialized right after they run, so anything added to it later would not reach
		// report_args.
		createWebConfig(sessionIDInfo, rd, config);
		createParameterPanel(sessionIDInfo, rd, config);
		createToolBarManagers(rd, calculator, config);
		context.put("report_args", config.toString());

		String jsBase = "write-enhance.js";
		String jsType = jsBase.substring(0, jsBase.length() - 3); // write-enhance.js -> write-enhance
		context.put("tplDeps", jsType);

		// The fit config is placed before rendering so the start script template can read it. If
		// rendering throws IOException, the error is logged and the context is returned without a
		// "script" entry.
		dealWithFitConfig(context, book);
		//拼接前端代码
		try {
			context.put("script", renderStartScript(context));
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return context;
	}

	private void dealWithFitConfig(Map<String, Object> context, FineBook book) {
		// The processor comes from the optional plugin registered as "ReportFitProcessor"; without
		// it the context gets no fit entry at all.
		ReportFitProcessor processor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
		if (processor == null) {
			return;
		}
		context.put(FIT_CONFIG, processor.getFitConfig(book.getFitAttr()).toString());
	}

	@Override
	public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> resource, ReportSessionIDInfor sessionIDInfo) throws IOException {
		// The page template written below reads these entries. jslink and csslink are appended to
		// with a newline when a value already exists, so earlier links are kept.
		resource.put("DOCTYPE", "<!DOCTYPE html>");
		resource.put("chartJsName", "finereport.chart.js");
		// 先处理IE低版本不支持的问题, 这里只简单输出提示
		if (WriteEnhanceUtils.isLowVersionIE(req)) {
			// The notice page replaces the normal page, and the method returns before usage is
			// recorded.
			resource.put("body_html", "<p>" + Inter.getLocText("FR-WriteEnhance_browser_not_support_write_enhance") + "</p>");
			WebUtils.writeOutTemplate("/com/fr/report/enhancement/web/core/html/not-support.html", res, resource);
			return;
		}

		try {
			// The script tag is added only when AMD loading is off. Placeholders such as
			// servletURL and __v__ are filled from the resource map itself.
			if (!AMDConstants.isSupportAMD()) {
				String jsUrl = "<script type=\"text/javascript\" src=\"${servletURL}?op=emb&resource=write-enhance.js&inter=${__locale__}&__fr_locale__=${__fr_locale__}&__v__=${__v__}&jsVersion=${jsVersion}\"></script>";
				jsUrl = TemplateUtils.renderParameter4Tpl(jsUrl, resource);
				if (resource.containsKey("jslink")) {
					resource.put("jslink", resource.get("jslink") + "\n" + jsUrl);
				} else {
					resource.put("jslink", jsUrl);
				}
			}
			String cssUrl = "<link rel=\"stylesheet\" type=\"text/css\" href=\"${servletURL}?op=emb&resource=write-enhance.css&cssVersion=${cssVersion}\"/>";
			cssUrl = TemplateUtils.renderParameter4Tpl(cssUrl, resource);
			if (resource.containsKey("csslink")) {
				resource.put("csslink", resource.get("csslink") + "\n" + cssUrl);
			} else {
				resource.put("csslink", cssUrl);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		// The page is written even if building the links threw; in that case it simply lacks the
		// link tags that were not added.
		WebUtils.writeOutTemplate(ReportWebUtils.getPagePath(), res, resource);
		FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
		if (fp != null) {
			// 记录用户行为
			fp.recordFunction(ONEFUNCTION);
		}
	}

	private String renderStartScript(Map<String, Object> context) throws IOException {
		return TemplateUtils.renderTemplate("/com/fr/report/enhancement/web/core/js/base/init.js.tpl", context);
	}

	/**
	 * @param rd       资源
	 * @param config   配置
	 * @param calculator   调参中用到的__currentExecutor__, 这个需要calculator传递这个值
	 */
	private void createToolBarManagers(Repository rd, Calculator calculator, JSONObject config) {
		try {
			ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(rd);
			// Toolbars are read from the session's book with argument 1. When none are returned,
			// the default write toolbar is used, so a toolbar config is still produced.
			ToolBarManager[] toolbarMgrs = ReportUtils.getToolBarFromWorkBook(sessionIDInfo.getContextBook(), 1);
			if (toolbarMgrs == null) {
				toolbarMgrs = new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
			}
			// 按位置将各工具栏配置放入config
			for (ToolBarManager toolbarMgr : toolbarMgrs) {
				ToolBarManagerBridge bridge = new ToolBarManagerBridge(toolbarMgr);
				String key = "topToolBarConfig";
				// Each manager goes under the top key unless its bridge reports a bottom position.
				// A later manager at the same position replaces the earlier entry in config.
				if (bridge.isBottomPos()) {
					key = "bottomToolBarConfig";
				}
				JSONObject toolbarConfig = JSONObject.create();
				bridge.createJSONConfig(rd, calculator, toolbarConfig);
				config.put(key, toolbarConfig);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	private void createParameterPanel(ReportSessionIDInfor sessionIDInfor, Repository rd, JSONObject config) {
		try {
			// attr is null when the session has no workbook definition. RTypeService.isNeedPara
			// decides, from attr and the show-panel flag, whether any panel config is built.
			ReportParameterAttr attr = sessionIDInfor.getWorkBookDefine() == null ? null : sessionIDInfor.getWorkBookDefine().getReportParameterAttr();
			boolean isShowPrivatePara = ReportWebUtils.isShowParameterPanel(rd);
			if (!RTypeService.isNeedPara(isShowPrivatePara, attr)) {
				return;
			}
			// Request parameters are applied to the session before the panel JSON is built.
			RepositoryHelper.getSessionIDInfor(rd).applySessionIDInforParameters(WebUtils.parameters4SessionIDInfor(rd.getHttpServletRequest()));
			ParameterUI ui = attr.getParameterUI();
			// 只处理表单类型的参数面板
			if (!RTypeService.isSupportPara(attr, ui) && ui instanceof FormParameterUI) {
				JSONObject configPanel = JSONObject.create();
				configPanel.put("donotShowReportBeforeSubmit", attr.isDelayPlaying());
				// 默认背景
				configPanel.put("background", BaseHTMLWriterUtils.jsonBackground(attr.getBackground(), rd));
				// 参数面板
				ParameterPanelBridge panelBridge = new ParameterPanelBridge((FormParameterUI) ui);
				// The panel bridge gets a null calculator, unlike the toolbar bridges.
				panelBridge.createJSONConfig(rd, null, configPanel);
				config.put("parameterPanelConfig", configPanel);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	private void createWebConfig(ReportSessionIDInfor sessionInfor, Repository rd, JSONObject config) {
		try {
			// Each sheet name is passed with its index to RTypeService.executeSheetName, which
			// fills sheetsName. The array is stored even when there are zero sheets.
			int sheetCount = sessionInfor.getReportCount();
			JSONArray sheetsName = JSONArray.create();
			for (int i = 0; i < sheetCount; i++) {
				String name = sessionInfor.getReportName(i);
				RTypeService.executeSheetName(rd, name, sheetsName, i);
			}
			config.put("sheets", sheetsName);
			ReportWebAttr attr = sessionInfor.getContextBook().getReportWebAttr();
			// Falls back to the global ReportWebAttr when the book has no web attribute or no
			// web-write settings. The fallback may lack them too, hence the second round of null
			// checks.
			if(attr == null || attr.getWebWrite() == null) {
				attr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
			}
			if (attr != null) {
				if(attr.getWebWrite() != null) {
					WebWrite webWrite = attr.getWebWrite();
					WebWriteBridge bridge = new WebWriteBridge(webWrite);
					bridge.createJSONConfig(rd, null, config);
				}
				if (attr.getBackground() != null) {
					config.put("background", BaseHTMLWriterUtils.jsonBackground(attr.getBackground(), rd));
				}
			}

			//缓存值
			StashDataProvider writeStashDP = (StashDataProvider) StableFactory.getMarkedInstanceObjectFromClass("write_stash", StashDataProvider.class);
			if(writeStashDP != null) {
				String stashData = writeStashDP.getStashData(rd);
				if(StringUtils.isNotEmpty(stashData)) {
					sessionInfor.setAttribute("stash_data", stashData);
				}
			}

		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
}
