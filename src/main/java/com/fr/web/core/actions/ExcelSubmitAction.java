/*
 * Handles "es_submit", which commits a prepared Excel submission. It finds the SubmitProcess by
 * the processid parameter, adds its task to a queue and waits until it is first. If the process is
 * in state 2, it submits the book and template with the request's user name and a progress
 * tracker. The process and its queue entry are then removed and the task's submit time is updated.
 * The reply is JSON holding either an error message or a success flag.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.report.write.SubmitHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SubmitProcess;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * excel填报
 *
 */
public class ExcelSubmitAction extends ActionNoSessionCMD {

    public ExcelSubmitAction() {
    }

    /**
     * cmd
     *
     * @return 名称
     */
    @Override
    public String getCMD() {
        return "es_submit";
    }

    /**
     * 执行任务
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processID = WebUtils.getHTTPRequestParameter(req, "processid");
        SubmitProcess sp = ExcelSubmitManager.getSubmitProcess(processID);
        // An unknown or expired process id returns {"error":"Timeout!"} before anything is queued.
        if (sp == null) {
            PrintWriter out = WebUtils.createPrintWriter(res);
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout!");
            jo.write(out);
            out.flush();
            out.close();
            return;
        }
        ProgressTracker progress = sp.getProcessPercent();
        String taskIDStr = String.valueOf(sp.getTaskId());
        PrintWriter out = WebUtils.createPrintWriter(res);

        HashMap m = new HashMap();

        String fineUserName = WebUtils.getHTTPRequestParameter(req, "fr_username");
        m.put("fr_username", fineUserName);

        // The loop polls every 500 ms and has no time limit, so this request thread blocks for as
        // long as other entries stay ahead of it.
        ExcelSubmitManager.addTaskQueue(taskIDStr, processID);
        //排队
        while (!ExcelSubmitManager.isAheadInQueue(taskIDStr, processID)) {
            Thread.sleep(500);
        }
        // Only state 2 is submittable. Any other state drops the queue entry and reports the state
        // text, but leaves the process registered.
        if (sp.getProcessState() != 2) {
            ExcelSubmitManager.removeTaskQueue(taskIDStr, processID);
            JSONObject jo = new JSONObject();
            jo.put("error", "Process state is " + sp.getProcessStateString() + ", can not do submit!");
            jo.write(out);
        } else {
            boolean isSuc = true;
            // The state is reset before submitting, and progress moves to stage 2. The tracker
            // reaches the submit through the parameter map under KEY.
            sp.setProcessState(0);//重置状态
            progress.setLevel0Index(2);
            m.put(ProgressTracker.KEY, progress);
            // A failed submit is logged and turns the reply into success false instead of
            // propagating the exception.
            try {
                // 提交数据
                SubmitHelper.submit(sp.getBook(), sp.getTemplate(), ReportWebUtils.dealWithReportParameters(sp.getTemplate(), m));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                isSuc = false;
            } finally {
                // 结束一次填报之后，删除该process和queue
                sp.setProcessState(4);
                ExcelSubmitManager.removeSubmitProcess(processID);
                ExcelSubmitManager.removeTaskQueue(taskIDStr, processID);
            }
            // The submit-time update is separate from the submit: if it fails, the error is only
            // logged and the success flag is unchanged.
            try {
                //update the tick of this task.
                ExcelSubmitTaskDAO.getInstance().updateSubmitTime(sp.getTaskId(), new Date());
            } catch (Exception ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }

            JSONObject jo = new JSONObject();
            jo.put("success", isSuc);
            jo.write(out);
        }
        out.flush();
        out.close();
    }
}
