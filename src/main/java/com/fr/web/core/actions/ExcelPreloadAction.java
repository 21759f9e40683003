/*
 * Validates a submit task id from the request, checks that the task and its report can be loaded,
 * then registers a new SubmitProcess in ExcelSubmitManager.PROCESS_TABLE and returns its id as
 * JSON. Each failed check writes an object with an error key and stops. Both static helpers are
 * synchronized on the class, so id generation and the check-then-put in registerProcess run for
 * one caller at a time.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.json.JSONObject;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SubmitProcess;

import java.io.PrintWriter;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据提交任务id登记提交进程，并返回进程id
 *
 */
public class ExcelPreloadAction extends ActionNoSessionCMD {
    /**
     * Created lazily on the first id generation, under the class lock.
     */
    private static Random random = null;

    /**
     * @param req req
     * @param res res
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Long.parseLong throws NumberFormatException for a missing or non-numeric id, before any
        // JSON is written.
        long taskid = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        if (taskid < 0) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Task id is wrong!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(taskid);
        if (task == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "No Task found!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        // Only checks that the report bean at the task's path can be read from reportlets; the
        // object itself is not used further.
        Object designReport = FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");
        if (designReport == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "No Report found!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }

        // The process starts with only the task id; its other two constructor arguments are null.
        String processId = registerProcess(new SubmitProcess(taskid, null, null));
        JSONObject jo = new JSONObject();
        jo.put("processid", processId);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "es_preload";
    }

    private synchronized static String registerProcess(SubmitProcess p) {
        String processid = generateProcessId();
        // Retries until the id is not already a key, because two calls in the same millisecond can
        // draw the same random suffix.
        while (ExcelSubmitManager.PROCESS_TABLE.containsKey(processid)) {
            processid = generateProcessId();
        }
        ExcelSubmitManager.PROCESS_TABLE.put(processid, p);
        return processid;
    }

    private synchronized static String generateProcessId() {
        if (random == null) {
            random = new Random();
        }
        String nodeName = "";
        // E.g. with clustering on and a service named nodeA, the id is nodeA_<milliseconds>_417;
        // without a cluster service name the prefix is left out.
        String processname = System.currentTimeMillis() + "_" + String.valueOf(random.nextInt(1000));
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            ClusterService selfClusterService = ClusterManager.getInstance().getSelfService();
            if (selfClusterService != null && selfClusterService.getServiceName() != null) {
                nodeName = selfClusterService.getServiceName() + "_";
            }
        }
        return nodeName + processname;
    }

}
