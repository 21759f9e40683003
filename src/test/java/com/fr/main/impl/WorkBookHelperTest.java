package com.fr.main.impl;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.stable.DeathCycleException;
import com.fr.web.core.SessionParaMap;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class WorkBookHelperTest {

    /**
     * Arguments come in name-value pairs. An odd count indexes past the end, and a name that is
     * not a String fails the cast.
     */
    private static ReportParameterAttr parameters(Object... nameValues) {
        ReportParameterAttr attr = new ReportParameterAttr();
        for (int i = 0; i < nameValues.length; i += 2) {
            attr.addParameter(new Parameter((String) nameValues[i], nameValues[i + 1]));
        }
        return attr;
    }

    @Test
    public void parametersAreEvaluatedAfterThoseTheyDependOn() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Given in the reverse of their dependencies. They are still evaluated base 4, then price
        // 4+1=5, then total 5*3=15.
        WorkBookHelper.apply4Parameters(map, parameters("total", new BaseFormula("=$price * $count"),
                "price", new BaseFormula("=$base + 1"), "base", 4, "count", 3));
        assertEquals(15, ((Number) map.get("total")).intValue());
        assertEquals(5, ((Number) map.get("price")).intValue());
    }

    @Test
    public void requestValuesAreKeptAndUsed() {
        // A session map that already holds the request values before the parameters are applied.
        SessionParaMap<Object> map = new SessionParaMap<Object>();
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("price", 10);
        map.putAll(request);
        WorkBookHelper.apply4Parameters(map, parameters("total", new BaseFormula("=$price * 2"),
                "price", new BaseFormula("=1")));
        // The request's price of 10 stays in place of the formula's 1, and total uses it: 10*2=20.
        assertEquals(10, map.get("price"));
        assertEquals(20, ((Number) map.get("total")).intValue());
    }

    @Test(expected = DeathCycleException.class)
    public void aCycleIsReported() {
        // a needs b and b needs a, so no order can evaluate them.
        WorkBookHelper.apply4Parameters(new HashMap<String, Object>(),
                parameters("a", new BaseFormula("=$b"), "b", new BaseFormula("=$a")));
    }
}
