/*
 * Serves the "ec_export" operation, which writes one element-case widget of a form session to the
 * response as an Excel download. dealWithExport resolves the session, sets cache headers, the
 * content type and an attachment file name, then runs doExport, a memory check and a reset of the
 * session's "genpdfprint" attribute. doExport clones the session's form, resizes the clone with
 * fit and paper parameters from the request, finds the named widget and hands the response stream
 * to doElementCase. doElementCase locks on the session while it reuses a cached page set or builds
 * a new one and exports it.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.data.NetworkHelper;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportECService extends NoOPService {

	/**
	 * op.
	 *
	 * @return 操作名
	 */
	public String actionOP() {
		return "ec_export";
	}

	/**
	 * 处理请求,导出EC Export
	 * 
	 * @param req  请求
	 * @param res  响应
	 * @param sessionID  会话ID
	 * @throws Exception 异常
	 */
	public void process(HttpServletRequest req,
						HttpServletResponse res,
						String sessionID) throws Exception {
		this.dealWithExport(req, res, sessionID, false);
	}
	
	public void dealWithExport(HttpServletRequest req, HttpServletResponse res,
									   String sessionID, boolean jsIsHyperLink) throws Exception {
		
		// A null sessionID falls back to the session ID parameter of the request, so callers may
		// pass null.
		if (sessionID == null) {
			sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
		}
		
		// The cast requires a form session; any other SessionIDInfor subtype here throws
		// ClassCastException.
		FormSessionIDInfor formSessionID = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

		// When no session info exists for the ID, the method returns without writing headers or a
		// body.
		if(formSessionID == null) {
			return;
		}

		NetworkHelper.setCacheSettings(res);
		String wName = WebUtils.getHTTPRequestParameter(req,"widgetName");
		
		// Headers are set here, before doExport obtains the output stream and writes the body.
		this.setContent(req, res, this.getfileName(req, formSessionID, wName));
		this.doExport(req, res, formSessionID, wName);
		
		//执行完成后检测内存是否存在问题
		MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();

		// Clears the session's "genpdfprint" flag only after the export and memory check have run.
		formSessionID.setAttribute("genpdfprint", Boolean.FALSE);
	}
	
	private void setContent(HttpServletRequest req, HttpServletResponse res, String fileName) {
    	// Picks .xlsx when POI support is detected and the request does not set isExcel2003,
    	// otherwise .xls; both branches send the same content type and differ only in the
    	// extension header and file suffix. Example: fileName "Sales_ec1" gives "attachment;
    	// filename=Sales_ec1.xlsx".
    	if(ExcelUtils.checkThirdJarSupportPOI() && !WebUtils.getHTTPRequestBoolParameter(req, "isExcel2003")){
	    	res.setContentType("application/x-excel");
    		res.setHeader("extension", "xlsx");
    		res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".xlsx");
    	} else{
	    	res.setContentType("application/x-excel");
    		res.setHeader("extension", "xls");
    		res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".xls");
    	}
    }
    
    /**
     * 返回文件名
     * @param req                       请求
     * @param formSessionID             表单sessionID 
     * @param widgetName                控件名字
     * @return                          编码后的下载文件名
     * @throws Exception                异常
     */
    private String getfileName(HttpServletRequest req, SessionIDInfor formSessionID, String widgetName) throws Exception {
    	// File name precedence: the request's file name parameter, then the session's
    	// "__filename__" parameter, then the web title with whitespace and commas turned into
    	// underscores.
    	String filename = NetworkHelper.getHTTPRequestFileNameParameter(req);
		if(filename == null) {
			Object fi = formSessionID.getParameterValue("__filename__");
			filename = fi == null ? null : (String)fi;
		}
		if(filename == null) {
			// Example: the title "Q1 sales, East" becomes "Q1_sales,_East" after the whitespace
			// pass and "Q1_sales__East" after the comma pass.
			filename = formSessionID.getWebTitle().replaceAll("\\s", "_").replaceAll(",", "_");
		}
		// The widget name is always appended, so "Report" with widget "ec1" becomes "Report_ec1"
		// before browser-specific encoding; a missing widgetName parameter gives the suffix
		// "_null".
		filename = filename+"_"+widgetName;
		return Browser.resolve(req).getEncodedFileName4Download(filename);
    }
    
    /**
     * 后台解析模板，导出数据
     * @param req                       请求
     * @param res                       响应
     * @param formSessionID             表单sessionID 
     * @param widgetName                控件名字
     * @throws Exception                异常
     */
    public void doExport(HttpServletRequest req, HttpServletResponse res,
										FormSessionIDInfor formSessionID,String widgetName) throws Exception {
    	// Resizing below is applied to this clone, not to the form object held by the session.
    	Form form = (Form) formSessionID.getForm2Show().clone();
		Map paraMap = formSessionID.getParameterMap4Execute();
		paraMap.put("__FIT__", true);
		paraMap.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
		paraMap.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
		paraMap.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
	    // __FIT__ is forced to true and paper height, width and _SHOWPARA are taken from the
	    // request before the form elements are resized.
	    form.resizeFormElems(paraMap);
		
		Widget widget = form.getWidgetByName(widgetName);

		// The stream is flushed and closed below whether or not the export succeeded; an
		// IOException on flush or close is swallowed.
		OutputStream output = res.getOutputStream();
		try{
			this.doElementCase(output, req, form, widget, widgetName, formSessionID, this.getRecordType(req));
		} catch(Exception ex){
			FRContext.getLogger().error(ex.getMessage(), ex);
			ErrorHandlerHelper.getErrorHandler().error(req, res, ex);
		}
		try {
			output.flush();
			output.close();
		} catch(IOException ex) {
			
		}
	}
    
    /**
     * get Record Type.
     * @param req                       请求
     * @return                          类型
     */
    private DeclareRecordType getRecordType(HttpServletRequest req){
    	// Only format "excel" yields a record type: extype "simple" (any case) maps to the
    	// original-layout Excel type and any other extype to the paged type; every other format
    	// yields null.
    	if (ComparatorUtils.equalsIgnoreCase("excel", WebUtils.getHTTPRequestParameter(req, "format"))) {
    		if (ComparatorUtils.equalsIgnoreCase("simple", WebUtils.getHTTPRequestParameter(req, "extype"))) {
    			return DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
    		} else {
    			return DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
    		}
    	} else {
    		return null;
    	}
    }
	
	private void doElementCase(OutputStream output, HttpServletRequest req, Form form, Widget widget,  String widgetName,
			   					FormSessionIDInfor formSessionID, DeclareRecordType reportType){
		// Widgets that are not element-case editors, and hidden ones, produce no body, although
		// the download headers are already set.
		if (!widget.acceptType(ElementCaseEditor.class)) {//非单元格控件
			return;
		}

		if(!widget.isVisible()) {//要是不可见 出去
			return;
		}

		// Locking on the session object keeps concurrent requests of the same session from
		// interleaving parameter replacement, page set creation and export.
		synchronized (formSessionID) {
			FormElementCaseProvider ec = ((ElementCaseEditor) widget).getElementCase();
			ec.setName(widgetName);
			ec.setTabledataSource(form);
			
			// Request parameters are applied to the session before the execute parameter map is
			// read, so a newly generated page set sees them.
			formSessionID.applySessionIDInforParameters(req); // 替换当前表单的参数
			
			Map parameterMap = formSessionID.getParameterMap4Execute();
			//formSession的FormElementCase
			FormElementCaseResultProvider ecr = formSessionID.getElementCaseResult(widgetName);
			
			PageSetProvider ps = null;
			// With no cached result for this widget, a fresh page set is built from the
			// parameters; otherwise the cached result is turned into a page set and is also passed
			// to export.
			if(ecr == null){//生成新的PageSet
				ps = ec.generateNewPageSet(parameterMap, formSessionID);
			}else {
				ps = ec.generateCachedPageset(ecr);//使用Cache的PageSet 不用再去主动写Cache了
			}
			final PageSetProvider pageSet = ps;
			try {
				// The creator returns the one page set built above on every call.
				ec.export(output, ecr, new PageSetCreater() {
					public PageSetProvider createPageSet() {
						return pageSet;
					}
				}, req, formSessionID, reportType);
			} catch (Exception e) {
				// Checked exceptions are wrapped so that doExport's catch logs them and reports
				// them through the error handler.
				throw new RuntimeException(e);
			}
			

		}
	}

}
