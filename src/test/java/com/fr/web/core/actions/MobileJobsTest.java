package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.report.report.ECReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.Repository;
import com.fr.web.WebAppTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.JSONWriteOutlet;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mobile JSON cmds of op=mobile on demo.cpt sessions made as the view makes them just behind
 * its licence check. The cmds are refused by MobileShow through HTTP; the JSON jobs run from just
 * behind that check, answering real HTTP requests of a second servlet.
 */
public class MobileJobsTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        server = WebAppTestSupport.startBehindCheck(new WebAppTestSupport.BehindCheck() {
            public void serve(HttpServletRequest req, HttpServletResponse res) throws Exception {
                String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
                if ("json".equals(WebUtils.getHTTPRequestParameter(req, "cmd"))) {
                    // MobileJsonAction just behind its check
                    JsonDispatcher.getInstance().dispatch(sessionID, req, res);
                    return;
                }
                // ReadByJsonAction just behind its check
                ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
                ECReport report = (ECReport) infor.getReport2Show(0);
                Repository repository = new ReportRepositoryDeal(req, infor, 96);
                Object cutPage = repository.getReportParameterMap().get("__cutpage__");
                AbstractWebReportCase reportCase = "v".equals(cutPage)
                        ? new WebWriteByPageReportCase(report, repository, Math.max(WebUtils.receivePageNumber(req), 1))
                        : new WebElementReportCase(report, repository);
                JSONObject jo = new JSONWriteOutlet(reportCase, repository,
                        new ReadByJsonAction().getFrozenColumnRow(report), report.getReportSettings()).out();
                jo.put("sheetTotalPage", "v".equals(cutPage) ? ((WebWriteByPageReportCase) reportCase).getTotalPage() : 1);
                WebUtils.printAsJSON(res, jo);
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String session(String template, String cutPage) throws Exception {
        HashMap parameters = new HashMap();
        if (cutPage != null) {
            parameters.put("__cutpage__", cutPage);
        }
        ReportSessionIDInfor infor = new ReportSessionIDInfor("127.0.0.1", parameters,
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry(template), false),
                template, ActorFactory.getActor("page"), null);
        return SessionDealWith.addSession(infor);
    }

    private static String behind(String query) throws Exception {
        return WebAppTestSupport.behind(server, query);
    }

    @Test
    public void eachCmdGetsTheLicenceRefusal() throws Exception {
        String sessionID = session("demo.cpt", null);
        for (String cmd : new String[]{"read_by_json", "json"}) {
            String answer = WebAppTestSupport.get("op=mobile&cmd=" + cmd + "&sessionID=" + sessionID);
            assertTrue(answer, answer.contains("The licence does not allow the function MobileShow."));
        }
    }

    @Test
    public void readByJsonWritesAPageOfTheSession() throws Exception {
        JSONObject whole = new JSONObject(behind("cmd=read_by_json&sessionID=" + session("demo.cpt", null)));
        assertEquals(1, whole.getInt("sheetTotalPage"));
        JSONObject anna = whole.getJSONObject("content").getJSONObject("cellData").getJSONArray("rows")
                .getJSONObject(1).getJSONArray("cells").getJSONObject(0);
        // the customer of two products is merged over their two rows
        assertEquals("Anna Berg", anna.getString("text"));
        assertEquals(1, anna.getInt("row"));
        assertEquals(0, anna.getInt("col"));
        assertEquals(2, anna.getInt("rowSpan"));
        assertEquals("SansSerif", anna.getJSONObject("style").getString("font-family"));
        // the platform cuts twopages.cpt (a row a page) by the session's "__cutpage__"
        JSONObject second = new JSONObject(behind("cmd=read_by_json&pn=2&sessionID=" + session("twopages.cpt", "v")));
        assertEquals(2, second.getInt("sheetTotalPage"));
        assertEquals("Second", second.getJSONObject("content").getJSONObject("cellData").getJSONArray("rows")
                .getJSONObject(0).getJSONArray("cells").getJSONObject(0).getString("text"));
    }

    @Test
    public void jsonWritesTheMobileAttributes() throws Exception {
        // demo.cpt with the mobile attributes of a template
        String demo = new String(Files.readAllBytes(WebAppTestSupport.webInf().resolve("reportlets/demo.cpt")), StandardCharsets.UTF_8);
        Files.write(WebAppTestSupport.webInf().resolve("reportlets/mobile.cpt"), demo.replace("<ReportParameterAttr>",
                "<ElementCaseMobileAttrProvider horizontal=\"1\" vertical=\"1\" zoom=\"false\"/><ReportParameterAttr>")
                .getBytes(StandardCharsets.UTF_8));
        String sessionID = session("mobile.cpt", null);
        JSONObject jo = new JSONObject(behind("cmd=json&sessionID=" + sessionID));
        assertEquals(sessionID, jo.getString("sessionid"));
        assertEquals(1, jo.getInt("horFit"));
        assertEquals(1, jo.getJSONObject("fitConfig").getInt("verFit"));
        assertEquals(Boolean.FALSE, jo.getJSONObject("toolbarConfig").get("zoom"));
        assertEquals("CUSTOMER", jo.getJSONArray("parameters").getJSONObject(0).getString("widgetName"));
        String unknown = behind("cmd=json&sessionID=nosuch");
        assertTrue(unknown, unknown.contains("SessionID: &quot;nosuch&quot; time out."));
    }
}
