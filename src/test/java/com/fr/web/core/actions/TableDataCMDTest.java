package com.fr.web.core.actions;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.web.core.ActionNoSessionCMD;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The data-set commands answer from the data sets the shipped WEB-INF holds.
 */
public class TableDataCMDTest {

    private Env oldEnv;

    @Before
    public void useShippedEnv() {
        oldEnv = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(new java.io.File("src/main/webapp/WEB-INF").getAbsolutePath()));
    }

    @After
    public void restoreEnv() {
        FRContext.setCurrentEnv(oldEnv);
    }

    private static String answer(ActionNoSessionCMD cmd, final Map<String, String> parameters) throws Exception {
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(TableDataCMDTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) ->
                        "getParameter".equals(method.getName()) ? parameters.get(args[0]) : null);
        StringWriter out = new StringWriter();
        final PrintWriter writer = new PrintWriter(out);
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(TableDataCMDTest.class.getClassLoader(),
                new Class[]{HttpServletResponse.class}, (proxy, method, args) ->
                        "getWriter".equals(method.getName()) ? writer : null);
        cmd.actionCMD(req, res);
        return out.toString();
    }

    @Test
    public void dataSetNames() throws Exception {
        assertEquals("[{\"text\":\"customers\",\"value\":\"customers\"},{\"text\":\"orders\",\"value\":\"orders\"}]",
                answer(new TableDataNameCMD(), Collections.<String, String>emptyMap()));
    }

    @Test
    public void columnsOfADataSet() throws Exception {
        assertEquals("[{\"text\":\"ID\",\"value\":0},{\"text\":\"CUSTOMER\",\"value\":1},"
                        + "{\"text\":\"PRODUCT\",\"value\":2},{\"text\":\"QUANTITY\",\"value\":3}]",
                answer(new TableDataColumnCMD(), Collections.singletonMap("name", "orders")));
    }

    @Test
    public void anUnknownDataSetHasNoColumns() throws Exception {
        assertEquals("[]", answer(new TableDataColumnCMD(), Collections.singletonMap("name", "noSuchDataSet")));
    }
}
