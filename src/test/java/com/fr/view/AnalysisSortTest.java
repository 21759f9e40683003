package com.fr.view;

import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.web.core.actions.AnalysisElementInfo;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AnalysisSortTest {

    private static AnalysisElementInfo info(final Object value) {
        // The proxy answers getValue with the value and null to every other call. A call to a
        // method that returns a primitive would fail on that null, so the sort may go by value
        // only.
        AnalyCellElement cell = (AnalyCellElement) Proxy.newProxyInstance(AnalysisSortTest.class.getClassLoader(),
                new Class[]{AnalyCellElement.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getValue".equals(method.getName()) ? value : null;
                    }
                });
        return new AnalysisElementInfo(cell, new ArrayList(), null, null);
    }

    private static String order(JSONObject js, Object... values) throws Exception {
        List list = new ArrayList();
        for (Object value : values) {
            list.add(info(value));
        }
        AnalysisSort.parse(js).sort(list);
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            sb.append(((AnalysisElementInfo) o).getElement().getValue()).append(' ');
        }
        // trim drops the space left after the last value.
        return sb.toString().trim();
    }

    @Test
    public void sortsByValueOrRegex() throws Exception {
        JSONObject asc = new JSONObject();
        asc.put("type", 0);
        asc.put("sortType", 1);
        // Numbers sort as numbers: 2, 10, 30. As text, "10" would come before "2".
        assertEquals("2 10 30", order(asc, 10, 30, 2));
        JSONObject desc = new JSONObject();
        desc.put("type", 0);
        desc.put("sortType", 2);
        // sortType 2 reverses the order that sortType 1 gives.
        assertEquals("30 10 2", order(desc, 10, 30, 2));
        JSONObject reg = new JSONObject();
        reg.put("type", 1);
        reg.put("reg", "^b");
        // Values matching ^b come first. Each group keeps its input order: bx before by, then ax
        // before az.
        assertEquals("bx by ax az", order(reg, "ax", "bx", "az", "by"));
    }
}
