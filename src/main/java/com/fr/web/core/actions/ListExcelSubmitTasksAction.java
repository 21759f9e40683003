/*
 * Lists Excel submit tasks for the "es_show" command without needing a session. It loads every
 * task through the DAO, converts each non-null one to a JSON object and writes them all as one
 * JSON array.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ES_show. 显示Excel单元格表单上传
 * 
 */
public class ListExcelSubmitTasksAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        
        List tasks = ExcelSubmitTaskDAO.getInstance().findAll();
        
        JSONArray ja = new JSONArray();
        
        int size = tasks.size();
        for (int i=0; i<size; i++) {
            ExcelSubmitTask task = (ExcelSubmitTask)tasks.get(i);
            // Null entries are skipped, so the array can be shorter than the list; an empty list
            // yields an empty array.
            if(task != null){
                ja.put(task.createJSONObject());
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ja.write(writer);
        writer.flush();
        writer.close();
        
    }

    public String getCMD() {
        return "es_show";
    }
}
