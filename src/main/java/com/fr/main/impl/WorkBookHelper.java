/*
 * Merges report and global parameter definitions into a request's parameter map, and collects the
 * parameter definitions a report exposes. Both apply4Parameters overloads take the report's
 * parameters when an attribute is given. They pass the map, those parameters and the global
 * parameters from ConfigManager to ParameterApplyHelper.applyParameter, with a callback that
 * evaluates formulas through ScriptUtils.executeNormalFormula. getParameters fills one
 * String-keyed map from global, table-data and report-panel parameters in that order, so each key
 * yields a single parameter in the result.
 */
package com.fr.main.impl;

import com.fr.base.BaseFormula;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import com.fr.util.ParameterApplyHelper;
import com.fr.web.core.SessionParaMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 统一处理WorkBook参数用的帮助类
 */
public class WorkBookHelper {
    /**
     * 合并参数
     *
     * @param map                parameters
     * @param reportParameterAttr report paramters attribute
     */
    public static void apply4Parameters(@Nonnull Map<String, Object> map,
                                        @Nullable ReportParameterAttr reportParameterAttr) {

        // Without a report parameter attribute, null is passed as the report parameters and only
        // the globals and the map take part.
        Parameter[] parameters = null;
        if (reportParameterAttr != null) {
            parameters = reportParameterAttr.getParameters();
        }

        ParameterApplyHelper.applyParameter(map, parameters,
                ConfigManager.getProviderInstance().getGlobal_Parameters(),
                new ParameterApplyHelper.ParameterCalculateMethod() {
                    // Any formula values that applyParameter evaluates go through this callback,
                    // which runs them with ScriptUtils.executeNormalFormula on the calculator
                    // supplied.
                    @Override
                    public Object calculate(Calculator calculator, BaseFormula formula) {
                        return ScriptUtils.executeNormalFormula(calculator, formula);
                    }
                });
    }


    /**
     * Same steps as the Map overload, for a SessionParaMap; the two bodies are duplicated, so a
     * change to one must be made to the other.
     */
    public static void apply4Parameters(@Nonnull SessionParaMap<Object> map,
                                        @Nullable ReportParameterAttr reportParameterAttr) {

        Parameter[] parameters = null;
        if (reportParameterAttr != null) {
            parameters = reportParameterAttr.getParameters();
        }

        ParameterApplyHelper.applyParameter(map, parameters,
                ConfigManager.getProviderInstance().getGlobal_Parameters(),
                new ParameterApplyHelper.ParameterCalculateMethod() {
                    @Override
                    public Object calculate(Calculator calculator, BaseFormula formula) {
                        return ScriptUtils.executeNormalFormula(calculator, formula);
                    }
                });
    }


    /**
     * 获取report或(template/calculated)tabledata中的parameters<br>
     * report和tabledata中重名的parameter只会显示一个
     *
     * @param reportParameterAttr   paramters attribute
     * @param tableDataList               tableData List
     * @return paramters for report
     */
    public static Parameter[] getParameters(@Nullable ReportParameterAttr reportParameterAttr,
                                            @Nonnull List tableDataList) {
        // A HashMap is used, so the order of the returned array does not follow the order in which
        // sources are added.
        Map<String, ParameterProvider> map = new HashMap<String, ParameterProvider>();
        // 1.莫忘了全局参数
        ParameterApplyHelper.addPara2Map(map,
                ConfigManager.getProviderInstance().getGlobal_Parameters());
        // 2.取tabledata中的参数
        try {
            // An exception from any table data, including a ClassCastException for a non-TableData
            // element, ends the loop and is logged. Parameters already added, and the report's own
            // parameters, are still returned.
            Iterator it = tableDataList.iterator();
            while (it.hasNext()) {
                ParameterApplyHelper.addPara2Map(map, FRContext.getCurrentEnv()
                        .getTableDataParameters((TableData) it.next()));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // 3.取参数面板上设置的参数
        if (reportParameterAttr != null) {
            // Report-panel parameters are added after the global and table-data ones.
            ParameterApplyHelper.addPara2Map(map, reportParameterAttr.getParameters());
        }
        // 4.最后将得到的参数返回（并未取值）
        return map.values().toArray(new Parameter[map.size()]);
    }
}
