package com.fr.form.ui;

import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTestSupport;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebAppTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The chart widget: without the licence its advanced interactions are refused; the chart JSON it
 * gives just behind that check.
 */
public class ChartEditorTest {

    /**
     * %s takes the advanced flag, true or false.
     */
    private static final String CHART = "<Root><Widget class=\"com.fr.form.ui.ChartEditor\"><WidgetName name=\"quantity\"/>"
            + "<Chart name=\"Quantity\" plotType=\"column\" title=\"=&quot;Quantity&quot;\" advancedInteraction=\"%s\">"
            + "<TableDataDefinition tableData=\"orders\" category=\"CUSTOMER\" series=\"QUANTITY\"/></Chart></Widget></Root>";

    /**
     * Shared by all tests. It is built once on a session of charts.cpt.
     */
    private static ReportRepositoryDeal repository;

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
        ReportSessionIDInfor infor = new ReportSessionIDInfor("127.0.0.1", new HashMap(),
                new WorkBookTemplateDelegate(ReportCacheManager.getInstance().getReportEntry("charts.cpt"), false),
                "charts.cpt", ActorFactory.getActor("page"), null);
        // The session is registered directly with the page actor, so no licence check runs before
        // it.
        SessionDealWith.addSession(infor);
        // a request that carries nothing
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(ChartEditorTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // A proxy method with a primitive return type must not return null, or the
                        // call throws. So booleans answer false and ints answer 0.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        repository = new ReportRepositoryDeal(req, infor);
    }

    private static ChartEditor chart(boolean advanced) throws Exception {
        // A one-element array lets the anonymous reader hand the widget back.
        final ChartEditor[] read = new ChartEditor[1];
        XMLTestSupport.read(String.format(CHART, advanced), new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // The only child of Root is the Widget.
                if (reader.isChildNode()) {
                    read[0] = (ChartEditor) WidgetXmlUtils.readWidget(reader);
                }
            }
        });
        return read[0];
    }

    @Test
    public void advancedInteractionIsRefusedWithoutTheLicence() throws Exception {
        try {
            chart(true).createJSONConfig(repository, Calculator.createCalculator(), null);
            // Reaching this line means the chart was built with no licence refusal.
            fail();
        } catch (RegistEditionException e) {
            // The refusal names InteractiveChart, the part of the licence that is missing.
            assertTrue(e.getMessage(), e.getMessage().contains("InteractiveChart"));
        }
    }

    @Test
    public void chartJSONOfTheWidget() throws Exception {
        ChartEditor editor = chart(false);
        assertEquals("column", editor.createJSONConfig(repository, Calculator.createCalculator(), null).getString("plotType"));
        // Asked at 400 by 300, and the chart attributes carry the width 400.
        JSONObject shown = editor.createJSONConfig2Show(400, 300, repository, Calculator.createCalculator());
        // The id is built from the widget name "quantity" and index 0.
        assertEquals("quantity__index__0", shown.getString("id"));
        JSONObject attr = shown.getJSONObject("chartAttr");
        assertEquals("Quantity", attr.getString("title"));
        assertEquals(400, attr.getInt("width"));
        assertEquals("Luis Ortega", attr.getJSONArray("categories").getString(1));
        // The second category, Luis Ortega, has a quantity of 10.
        assertEquals(10, attr.getJSONArray("series").getJSONObject(0).getJSONArray("data").getInt(1));
    }
}
