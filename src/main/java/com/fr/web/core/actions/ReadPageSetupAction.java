/*
 * Reports the page setup of one report in a session as JSON for the "read_page_setup_tpl" command.
 * After finding the session, or reporting a time-out, it reads the report chosen by reportIndex
 * and falls back to default settings when the report has none. It then fills a map with
 * orientation, paper size and margins, using millimetres for the China locale and inches
 * otherwise. Finally the map is JSON-encoded into the response.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取报表页面设置的响应Action
 * 
 */
public class ReadPageSetupAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "read_page_setup_tpl";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (reportSessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		Map map = this.readPageSetup(reportSessionIDInfor, req, res);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		//写json格式出来
		writer.print(BaseUtils.jsonEncode(map));
		writer.flush();
		writer.close();

	}

	/** 从模板中根据EC报表块的reportIndex获取报表的pageSetup，放入map返回
	 * @param reportSessionIDInfor    执行环境信息
	 * @param req         请求的Request
	 * @param res         响应的Response
	 * @throws Exception  读取失败时抛出
	 */
	private Map readPageSetup(ReportSessionIDInfor reportSessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Map map = new HashMap();
		// Unlike the defaulted index in other actions, parseInt throws NumberFormatException when
		// reportIndex is not a whole number.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		ReportSettingsProvider settings = reportSessionIDInfor.getReport2Show(reportIndex).getReportSettings();
		
		/*
		 * 模板没设置过页面设置的
		 */
		if(settings == null) {
			// The shared defaults stand in when the template never set page options, so the reads
			// below need no null check on settings.
			settings = ReportSettings.DEFAULTSETTINGS;
		}

		PaperSettingProvider setting = settings.getPaperSetting();
		if (setting == null) {
			// With no paper setting the reply is an empty JSON object, without even reportIndex.
			return map;
		}
		map.put("reportIndex", new Integer(reportIndex));
		//页面设置
		int orientation = setting.getOrientation();
		// Orientation 0 counts as portrait and every other value as landscape, so exactly one of
		// the two flags is true.
		map.put("portrait", ComparatorUtils.equals(Integer.valueOf(orientation), Integer.valueOf(0)));
		map.put("landscape", !ComparatorUtils.equals(Integer.valueOf(orientation), Integer.valueOf(0)));
		fillPaperSettings(map, setting);
		return map;
	}

	/**
	 * @param map         结果map
	 * @param setting     setting from template
	 */
	private void fillPaperSettings(Map map, PaperSettingProvider setting) {
		// This locale comes from FRContext rather than the request, and it picks the unit for
		// every size below.
		Locale locale = FRContext.getLocale();
		//判断预定义的打印范围
		PaperSize pagesize = setting.getPaperSize();
		// Starts as custom (1) and becomes predefined (0) only when the paper equals a size in the
		// named table.
		int type = 1;
		// Each table row holds a name at index 0 and a size at index 1; the first row whose size
		// matches supplies paperSize.
		for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
			Object obj[] = ReportConstants.PaperSizeNameSizeArray[i];
            //预定义用英语写
			if (ComparatorUtils.equals(pagesize, obj[1])) {
				map.put("paperSize", (String) obj[0]);
				type = 0;
				break;
			}
		}

		//自定义的纸张大小
		if (ComparatorUtils.equals(Locale.CHINA, locale)) {
			// Width and height are sent even for a predefined paper, so the client always gets
			// exact numbers: millimetres at scale 2 for China, inches at scale 3 elsewhere.
			map.put(
				"user_width", 
				Utils.convertNumberStringToString(
					new Float(pagesize.getWidth().toMMValue4Scale2())
				)
			);
			
			map.put(
				"user_height", 
				Utils.convertNumberStringToString(
					new Float(pagesize.getHeight().toMMValue4Scale2())
				)
			);
		} else {
			map.put(
				"user_width", 
				Utils.convertNumberStringToString(
					new Float(pagesize.getWidth().toINCHValue4Scale3())
				)
			);
			
			map.put(
				"user_height", 
				Utils.convertNumberStringToString(
					new Float(pagesize.getHeight().toINCHValue4Scale3())
				)
			);
		}

		// predefined and customed are always opposite, since type is only ever 0 or 1.
		map.put("predefined", ComparatorUtils.equals(Integer.valueOf(type), Integer.valueOf(0)));
		map.put("customed", ComparatorUtils.equals(Integer.valueOf(type), Integer.valueOf(1)));
		
		//页边距
		Margin margin = setting.getMargin();
		UNIT left = margin.getLeft();
		UNIT top = margin.getTop();
		UNIT right = margin.getRight();
		UNIT bottom = margin.getBottom();
		// Margins follow the same unit rule as the paper size.
		if (ComparatorUtils.equals(Locale.CHINA, locale)) {
			map.put("margin_top", Utils.convertNumberStringToString(new Float(top.toMMValue4Scale2())));
			map.put("margin_left", Utils.convertNumberStringToString(new Float(left.toMMValue4Scale2())));
			map.put("margin_bottom", Utils.convertNumberStringToString(new Float(bottom.toMMValue4Scale2())));
			map.put("margin_right", Utils.convertNumberStringToString(new Float(right.toMMValue4Scale2())));
		} else {
			map.put("margin_top", Utils.convertNumberStringToString(new Float(top.toINCHValue4Scale3())));
			map.put("margin_left", Utils.convertNumberStringToString(new Float(left.toINCHValue4Scale3())));
			map.put("margin_bottom", Utils.convertNumberStringToString(new Float(bottom.toINCHValue4Scale3())));
			map.put("margin_right", Utils.convertNumberStringToString(new Float(right.toINCHValue4Scale3())));
		}
	}
}
