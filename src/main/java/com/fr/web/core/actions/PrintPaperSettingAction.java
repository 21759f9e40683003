/*
 * Applies paper settings from a print dialog to every report in the session's workbook and replies
 * with JSON. Margins come from four request values or, when marginTop is empty, from the template
 * and global print settings, while orientation and paper size are applied only when sent. The
 * scale stored in the session's print config is then either fitted to page 0 or taken from
 * scalePercent. The reply carries the clamped fit scale, the print page count and a success
 * status, wrapped in a callback call when a valid callback name is given.
 */
package com.fr.web.core.actions;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.print.PrintSessionConfig;
import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.stable.unit.MM;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印设置(纸张设置项).
 */
public class PrintPaperSettingAction extends AbstractRequestInterceptor {
    /**
     * The fit scale is a percentage clamped to 10..200, with 100 used when there is no first page.
     */
    private static final int DEFAULT_SCALE = 100;
    private static final int MIN_SCALE = 10;
    private static final int MAX_SCALE = 200;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        ReportSessionIDInfor se = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
        if (se == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDInfor + "\" time out.");
            return;
        }
        
        // A null margin leaves each report's existing margin untouched.
        Margin margin = resolveMargin(req, se);
        String orientation = WebUtils.getHTTPRequestParameter(req, "orientation");
        String paperSize = WebUtils.getHTTPRequestParameter(req, "paperSize");
        FineBook report = se.getContextBook();
        // 设置每一个模块的打印设置参数.
        for (int i = 0; i < report.getReportCount(); i++) {
        	ReportSettingsProvider reportSettings = report.getReport(i).getReportSettings();
        	if(reportSettings == null) {
        		// A report without settings gets a fresh ReportSettings, so its paper setting can
        		// be edited below.
        		reportSettings = new ReportSettings(); 
        		report.getReport(i).setReportSettings(reportSettings);
        	} 
        	PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
        	if(margin != null) {
        		paperSetting.setMargin(margin);
        	} 
        	if(StringUtils.isNotEmpty(orientation)) {
        		// orientation must be an integer string, otherwise parseInt throws out of the
        		// action.
        		paperSetting.setOrientation(Integer.parseInt(orientation));
        	}
        	if (StringUtils.isNotEmpty(paperSize)) {
        		paperSetting.setPaperSize(parsePaperSize(paperSize));
        	}
        }
        
        // 缩放和适应同一个分页
        applyScaleSettings(req, se);
        
        String callBack = WebUtils.getHTTPRequestParameter(req, "callback");
        // 只接受合法的JS函数名作为回调, 防止脚本注入
        if (callBack != null && !callBack.matches("[\\w$.]+")) {
            callBack = null;
        }
        JSONObject jo = JSONObject.create();
        // The fit scale is computed again here even when applyScaleSettings did not use it, so the
        // client always receives the fit value.
        jo.put("fitScalePercent", computeFitScalePercent(se));
        jo.put("reportTotalPage", se.getPrintPageCount());
	    jo.put("status", "success");
        // With callback cb the body becomes cb({...}); otherwise it is the bare JSON text.
        WebUtils.printAsString(res, StringUtils.isEmpty(callBack) ? 
        		jo.toString() : (callBack + "(" + jo.toString() + ")"));
        
    }

    /**
     * 根据第0页的规模计算缩放因子	
     * @param se 会话信息
     * @return 缩放因子
     */
    private int computeFitScalePercent(ReportSessionIDInfor se) {
    	ReportPageProvider pageReport = se.getPrintPreviewPageSet4Traversing().getPage(0);
    	if(pageReport == null) {
    		return DEFAULT_SCALE;
    	}
    	
    	// Example: a fit factor of 0.05 gives 5, which is raised to 10, and 2.5 gives 250, which
    	// is lowered to 200; the int cast truncates, so 0.876 gives 87.
    	int fitscale = (int) (ReportHelper.getFitPaperScaleFactor(pageReport) * 100);
		fitscale = fitscale < MIN_SCALE ? MIN_SCALE : fitscale;
		fitscale = fitscale > MAX_SCALE ? MAX_SCALE : fitscale;
		return fitscale;
	}

    /**
     * 解析Margin
     * @param req 请求
     * @param se 会话信息
     * @return Margin
     */
    private Margin resolveMargin(HttpServletRequest req, ReportSessionIDInfor se) {
    	Margin margin = null;
    	// "marginTop"为空时, 使用模板和全局打印设置中的页边距.
        if (StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "marginTop"))) {
        	PrintSettingsAttrMark attrMark = ReportUtils.getPrintSettingsFromWorkbookAndGlobal(se.getContextBook());
        	// When the workbook and global settings inherit the page margin, null is returned and
        	// report margins stay as they are.
        	if(!attrMark.isInheritPageMarginSetting()) {
        		margin = attrMark.getMargin();
        	}
        } else {
        	// Once marginTop is present, all four margin values must parse as floats, and each is
        	// wrapped as an MM value.
        	float top = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginTop"));
            float left = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginLeft"));
            float bottom = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginBottom"));
            float right = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginRight"));
            MM t = new MM(top), l = new MM(left), b = new MM(bottom), r = new MM(right);
            margin = new Margin(t, l, b, r);
        }
        return margin;
	}

    /**
     * 应用缩放规则:
     * 	1.fitPaperSize为true, 根据第0页的规模计算缩放因子
     * 	2.否则若传入scalePercent, 则使用该缩放比例
     * 
     * @param req 请求
     * @param se 会话信息
     */
    private void applyScaleSettings(HttpServletRequest req, ReportSessionIDInfor se) {
    	String fitScale = WebUtils.getHTTPRequestParameter(req, "fitPaperSize");
    	PrintSessionConfig session = se.getPrintConfig();
    	// fitPaperSize takes priority over scalePercent, and if neither is usable the session
    	// scale is left unchanged; scalePercent is stored as given, without the 10..200 clamp
    	// applied to the fit value.
    	if(StringUtils.isNotEmpty(fitScale) && Boolean.parseBoolean(fitScale)) {
    		session.setScaleFactorInPercent(computeFitScalePercent(se));
    	} else {
    		String scalePercent = WebUtils.getHTTPRequestParameter(req, "scalePercent");
    		if(StringUtils.isNotEmpty(scalePercent)) {
    			session.setScaleFactorInPercent(Integer.parseInt(scalePercent));
    		}
    	}
	}
    
    private PaperSize parsePaperSize(String p) {
		PaperSize size = new PaperSize();
		// A value without a comma is a paper name looked up in PaperSizeNameSizeArray, and an
		// unknown name falls back to a default new PaperSize().
		if (!p.contains(",")) {
			for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
				String name = ReportConstants.PaperSizeNameSizeArray[i][0].toString();
				if (name.equals(p)) {
					return (PaperSize)ReportConstants.PaperSizeNameSizeArray[i][1];
				}
			}
		} else {
			// Otherwise the value is width,height, so 210, 297 gives a 210 by 297 MM size; any
			// items after the second are ignored.
			String[] paperSize = p.split(",\\s*");
			MM w = new MM(Float.parseFloat(paperSize[0]));
			MM h = new MM(Float.parseFloat(paperSize[1]));
			size = new PaperSize(w, h);
		}
		return size;
    }

    public String getCMD() {
        return "print_paper_setting";
    }
}
