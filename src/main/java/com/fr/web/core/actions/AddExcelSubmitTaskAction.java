/*
 * Handles the "es_add" command, which saves a new Excel submit task from request parameters
 * without needing a session. The task name and report path are checked in order, and the first
 * failed check puts an "error" key into the reply. Only when every check passes is a task built,
 * stamped with the current time and saved through the task DAO. The reply is a single JSON object:
 * either the saved task's JSON or an error.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于满足向服务器直接添加上传任务的请求
 * 
 */
public class AddExcelSubmitTaskAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String taskName = WebUtils.getHTTPRequestParameter(req, "task_name");
        String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path");
        JSONObject json = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The checks run in order, so a request with neither value reports only the name error.
        if (StringUtils.isBlank(taskName)) {
            json.put("error", "name is null!");
        } else if (StringUtils.isBlank(reportPath)) {
            json.put("error", "path is null!");
        } else if (!isWithinReportlets(reportPath)) {
            json.put("error", "path is invalid!");
        } else {
            try {
                ExcelSubmitTask est = new ExcelSubmitTask();
                est.setName(taskName);
                est.setReportPath(reportPath);
                est.setCreateTime(new Date());
                ExcelSubmitTaskDAO.getInstance().save(est);

                // The reply becomes the task's own JSON, so a successful reply carries no "error"
                // key.
                json = est.createJSONObject();
            }  catch(Exception exce){
                FRContext.getLogger().error(exce.getMessage(), exce);
                json.put("error", exce.getMessage());
            }
        }
        json.write(writer);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "es_add";
    }

    /**
     * Tracks folder depth one segment at a time after turning backslashes into slashes. A ".."
     * lowers the depth, and empty and "." segments are skipped. Any ".." that would go above the
     * start rejects the path: "a/../b" goes 1, 0, 1 and passes, while "a/../../b" reaches -1 at
     * the second ".." and fails.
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
}
