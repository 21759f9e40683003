/*
 * Imports an uploaded Excel file into the template of a submit task on the "es_upload" command,
 * updating a progress tracker along the way. It finds the submit process by the processid
 * parameter, takes its task's report path, rejects paths that climb out through "..", and reads
 * that template from reportlets. The template is executed for writing, the book and template are
 * stored on the process, and the upload is imported into the book. Success is then written as JSON
 * and the function use recorded.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ActorFactory;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SubmitProcess;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理Excel上传
 * Excel上传有一个进度，因此这里还需要每次都刷新进度
 */
public class UploadExcelAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_upload";
    }

    /**
     * Same depth rule as the submit-task action: ".." may not go above the start, so "a/../../x"
     * fails while "a/../x" passes.
     */
    private static boolean isWithinReportlets(String path) {
        int depth = 0;
        String[] parts = path.replace('\\', '/').split("/");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if ("..".equals(part)) {
                if (--depth < 0) {
                    return false;
                }
            } else if (part.length() > 0 && !".".equals(part)) {
                depth++;
            }
        }
        return true;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        
        SubmitProcess sp = ExcelSubmitManager.getSubmitProcess(WebUtils.getHTTPRequestParameter(req, "processid"));
        
		ProgressTracker percent = sp.getProcessPercent();
		
		// Progress is reset to 0 first, then set to stage 2, step 0 while reading, and step 1
		// before the import.
		percent.setPercent(0);
		
        long taskId = sp.getTaskId();

        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(taskId);         //上传任务
        String path = task.getReportPath();                     //任务对应的模板路径
        // A null path skips the check and goes to readBean unchanged.
        if (path != null && !isWithinReportlets(path)) {
            throw new IllegalArgumentException("Invalid report path: " + path);
        }
        InputStream inputstream = FRContext.getCurrentEnv().readBean(path, "reportlets");
        
        Map params = new HashMap(); 
        //将流程计算器接入Tpl
		params.put(ProgressTracker.KEY, percent);
		percent.setStage(2);
		percent.setStep(0);
		
        WorkBook wb = new WorkBook();
        wb.readStream(inputstream);
        // The upload is handled with the tracker in params, before the template is executed.
        TemplateWorkBook tplBook = WebExcelUtils.dealWithUploadExcel(req, res, params);
        WriteWorkBook book = (WriteWorkBook) wb.execute(WebUtils.parameters4SessionIDInfor(req), ActorFactory.getActor("write"));
        sp.setBook(book);
        sp.setTemplate(wb);
        Map parameters = ReportWebUtils.dealWithReportParameters(wb, new HashMap());
        parameters.put(ProgressTracker.KEY, percent);
        percent.setStep(1);
        new ExcelReportImporter().importExcel2Book(book, wb, tplBook, parameters, false);
		
		// The success reply is written only after the import returns; an exception before this
		// point leaves no JSON in the writer.
		JSONObject jo = new JSONObject();
		jo.put("success", true);
		jo.write(writer);
		writer.flush();
		writer.close();
		
        // Usage is recorded after the reply is closed, and only when a function processor is
        // installed.
        FunctionProcessor p = ExtraClassManager.getInstance().getFunctionProcessor();
        if(p != null){
            p.recordFunction(ReportFunctionProcessor.MULTI_EXCEL_IMPORT);
        }
		
    }

}
