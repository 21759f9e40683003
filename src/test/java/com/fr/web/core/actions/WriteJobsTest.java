package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Write cmds on write.cpt sessions made as the view makes them just behind its licence check,
 * dispatched as the online write service dispatches them just behind its check, through real HTTP
 * requests of a second servlet.
 */
public class WriteJobsTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        // The second server hands every request to the dispatcher with just these six receivers.
        // Any other cmd is not reachable through behind().
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                WebActionsDispatcher.dealForActionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"),
                        new RequestCMDReceiver[]{new OfflineVerifyAction(), new WriteShortcutsCMD(),
                                new AddExcelSubmitTaskAction(), new ListExcelSubmitTasksAction(), new ExcelSubmitTaskDeleteAction(),
                                new ExcelPreloadAction()});
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the second server so its port is released after the class.
        server.stop();
    }

    private static String behind(String query) throws Exception {
        return WebAppTestSupport.behind(server, query);
    }

    private static ReportSessionIDInfor session() throws Exception {
        return WebAppTestSupport.writeSession("write");
    }

    @Test
    public void onlineWriteAndWriteEnhanceGetTheLicenceRefusal() throws Exception {
        // On the main server both write ops are refused by the licence before any session is
        // looked at.
        for (String query : new String[]{"op=fr_write&cmd=cal_write_cell", "op=fr_write_plus&cmd=sheet_info"}) {
            String answer = WebAppTestSupport.get(query);
            assertTrue(answer, answer.contains("The licence does not allow the function OnlineWrite."));
        }
    }

    @Test
    public void offlineVerifyGivesTheMessageOfABadValueOnly() throws Exception {
        ReportSessionIDInfor infor = session();
        String sessionID = SessionDealWith.addSession(infor);
        JSONObject good = new JSONArray(behind("cmd=write_offline_verify&sessionID=" + sessionID))
                .getJSONObject(0).getJSONObject("fr_verifyinfo");
        // get returns an Object, so success is compared with Boolean.TRUE. A string "true" would
        // fail the check.
        assertTrue(good.toString(), good.get("success").equals(Boolean.TRUE));
        assertFalse(good.has("info"));
        // the reader enters a quantity of 0
        infor.getWorkBook2Show().getElementCaseReport(0).getCellElement(1, 1).setValue(Integer.valueOf(0));
        JSONObject bad = new JSONArray(behind("cmd=write_offline_verify&reportIndex=0&sessionID=" + sessionID))
                .getJSONObject(0).getJSONObject("fr_verifyinfo");
        assertFalse(bad.get("success").equals(Boolean.TRUE));
        assertEquals("The quantity must be above 0", bad.getJSONArray("info").getString(0));
        assertEquals("B2", bad.getJSONArray("cells").getString(0));
        // An unknown session is answered with a timeout message, not an empty body.
        JSONObject timeout = new JSONArray(behind("cmd=write_offline_verify&sessionID=nosuch"))
                .getJSONObject(0).getJSONObject("fr_verifyinfo");
        assertEquals("Session timeout", timeout.getString("info"));
    }

    @Test
    public void writeShortcutsAnswersTheNegatedSetting() throws Exception {
        String answer = behind("cmd=write_shortcuts&sessionID=" + SessionDealWith.addSession(session()));
        // The answer is the negation of the configured setting, written as "true" or "false".
        assertEquals(String.valueOf(!ConfigManager.getProviderInstance().isWriteShortCuts()), answer);
    }

    @Test
    public void excelSubmitTaskIsAddedListedPreloadedAndDeleted() throws Exception {
        JSONObject added = new JSONObject(behind("cmd=es_add&task_name=Orders&report_path=write.cpt"));
        // Keeps the id as a long. The listed check compares it with each task's getInt value.
        long id = added.getInt("id");
        assertEquals("write.cpt", added.getString("reportPath"));
        assertTrue(listed(id));
        // The preload answers a process id that leads back to the task it was made for.
        String processId = new JSONObject(behind("cmd=es_preload&id=" + id)).getString("processid");
        assertEquals(id, ExcelSubmitManager.getSubmitProcess(processId).getTaskId());
        // A report path climbing out with .. is refused.
        assertEquals("path is invalid!", new JSONObject(behind("cmd=es_add&task_name=X&report_path=../x.cpt")).getString("error"));
        // ids is a URL-encoded JSON array: %5B and %5D are [ and ], so for id 7 it reads [7].
        assertTrue(behind("cmd=es_del&ids=%5B" + id + "%5D").contains("\"success\":true"));
        assertFalse(listed(id));
        // These two checks must stay after the delete. Once the task is gone, both preload and a
        // second delete answer errors.
        assertEquals("No Task found!", new JSONObject(behind("cmd=es_preload&id=" + id)).getString("error"));
        assertEquals("Do delete task failed!", new JSONObject(behind("cmd=es_del&ids=%5B" + id + "%5D")).getString("error"));
    }

    private static boolean listed(long id) throws Exception {
        JSONArray tasks = new JSONArray(behind("cmd=es_show"));
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getInt("id") == id) {
                return true;
            }
        }
        return false;
    }
}
