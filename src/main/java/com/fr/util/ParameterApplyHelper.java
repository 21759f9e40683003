/*
 * Evaluates report and custom parameters into a target map. Formula parameters that depend on
 * other parameters are evaluated after those dependencies. Each applyParameter overload first
 * merges both arrays through processFinePara, then gives eval a filter that decides which
 * parameters are computed. eval puts every accepted name and value into a work map and evaluates
 * each entry recursively; a formula is computed by the caller's ParameterCalculateMethod against a
 * fresh Calculator whose namespace is the target map, and every result is written back into that
 * map. A dependency cycle throws DeathCycleException, and two public checks classify computed
 * results.
 */
package com.fr.util;

import com.fr.base.BaseFormula;
import com.fr.base.BaseScriptUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Filter;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import com.fr.web.core.SessionParaMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来处理参数
 */
public class ParameterApplyHelper {

    private ParameterApplyHelper() {
    }

    /**
     * 将parameter 放到calculator中
     * <p>
     * 可自定义公式执行方式
     *
     * @param calculator parameter执行时使用的maps
     * @param reportParameter 需要执行的参数
     * @param customParameter 需要执行的参数
     * @param method parameter公式的执行方式
     */
    public static void applyParameter(@Nonnull final Map<String, Object> calculator,
                                      @Nullable final Parameter[] reportParameter,
                                      @Nullable Parameter[] customParameter,
                                      @Nonnull final ParameterCalculateMethod method) {
        // The filter tests names against calcMap, built from calculator, rather than calculator
        // itself. A parameter with a null name, or one already present, is not computed by this
        // overload.
        final Map<String, ParameterProvider> finePara = processFinePara(reportParameter, customParameter);
        final CalculatorMap calcMap = CalculatorMap.create(calculator);
        eval(calculator, finePara, method, new Filter<ParameterProvider>() {
            public boolean accept(ParameterProvider object) {
                String key = object.getName();
                if (key == null) {
                    return false;
                }

                // 如果里面有, 就不用算了.
                return !calcMap.containsKey(key);
            }
        });
    }

    /**
     * 将parameter 放到calculator中
     * <p>
     * 可自定义公式执行方式
     *
     * @param calculator parameter执行时使用的maps
     * @param reportParameter 需要执行的参数
     * @param customParameter 需要执行的参数
     * @param method parameter公式的执行方式
     */
    public static void applyParameter(@Nonnull final SessionParaMap<Object> calculator,
                                      @Nullable Parameter[] reportParameter,
                                      @Nullable Parameter[] customParameter,
                                      @Nonnull final ParameterCalculateMethod method) {
        final Map<String, ParameterProvider> finePara = processFinePara(reportParameter, customParameter);
        eval(calculator, finePara, method, new Filter<ParameterProvider>() {
            public boolean accept(ParameterProvider object) {
                String key = object.getName();
                if (key == null) {
                    return false;
                }

                // 如果请求里面有, 就不用算了. 其实之前参数tab不能接收参数了...
                return (!calculator.containReqKey(key) && shouldExecute(object)) ||
                        /**
                         * 以前的逻辑是这样的, 参数tab计算的公式如果覆盖了请求的参数, 就算tab的.
                         * 但是现在用户也会通过WSID覆盖完整参数, 所以参数tab里面的参数, 如果请求中有, 也不应该再算.
                         * 不过这样仍然有一个问题, 如果WSID要将其中一个参数设置为参数列表中的值, 会出错.
                         * 但这个几虽然可能性, 但也是存在的! 否则, 就只能避免出现这种场景.
                         * 想来想去, 可以将该参数, 从complete里面删掉...
                         */
                        // 只算请求之外的
                        !calculator.containsKey(key);
            }
        });
    }

    /**
     * 参数计算方法抽象
     */
    public static abstract class ParameterCalculateMethod {

        /**
         * Called once for each formula-valued parameter, after its dependencies are in the target
         * map. It receives a fresh Calculator whose namespace reads that map.
         */
        public abstract Object calculate(Calculator calculator, BaseFormula formula);
    }

    /**
     * 全民添加参数
     *
     * @param targetMap     将参数加入的Map
     * @param pArray        参数组
     * @param paraFilter    参数过滤器
     */
    public static void addPara2Map(@Nonnull Map<String, ParameterProvider> targetMap, @Nonnull ParameterProvider[] pArray, @Nonnull Filter<ParameterProvider> paraFilter) {
        // The filter is applied first, and the accepted providers are passed to the overload that
        // handles nulls.
        List<ParameterProvider> pList = new ArrayList<ParameterProvider>();
        for (ParameterProvider p : pArray) {
            if (paraFilter.accept(p)) {
                pList.add(p);
            }

        }

        addPara2Map(targetMap, pList.toArray(new ParameterProvider[pList.size()]));
    }

    /**
     * 全部添加参数
     * @param targetMap     将参数加入的Map
     * @param pArray        参数组
     */
    public static void addPara2Map(@Nonnull Map<String, ParameterProvider> targetMap, @Nullable ParameterProvider[] pArray) {
        // A null array is ignored, and null elements and null names are skipped. Keys are
        // upper-cased, so "id" and "ID" share one entry and the later one wins.
        if (pArray == null) {
            return;
        }
        for (ParameterProvider p : pArray) {
            if (p == null) {
                continue;
            }
            String key = p.getName();
            if (key != null) {
                targetMap.put(key.toUpperCase(), p);
            }
        }
    }

    /**
     * 处理精细参数 带有权限控制的时候, 需要跟params相互补
     * @param parameter         参数1
     * @param otherParameter    参数2
     * @return  精细参数
     */
    private static Map<String, ParameterProvider> processFinePara(@Nullable Parameter[] parameter, @Nullable Parameter[] otherParameter) {
        Map<String, ParameterProvider> tmpPara = CalculatorMap.create(new HashMap<String, ParameterProvider>());
        // The custom parameters go in first, so a report parameter replaces a custom one with the
        // same upper-cased name. For example, custom "AREA" and report "area" both map to "AREA",
        // and the report parameter is kept.
        addPara2Map(tmpPara, otherParameter);
        addPara2Map(tmpPara, parameter);
        return tmpPara;
    }

    /**
     * execute parameters, just eval again
     */
    private static void eval(Map<String, Object> calculator, Map<String, ParameterProvider> parameters,
                             ParameterCalculateMethod method, Filter<ParameterProvider> filter) {
        if (parameters == null) {
            return;
        }
        // Only accepted parameters enter this map, under their original getName(). The calculating
        // map is shared by every top-level call, so a cycle across any of these parameters is
        // caught.
        Map<String, Object> parameterNameValueMap = CalculatorMap.createEmptyMap();
        for (ParameterProvider p : parameters.values()) {
            if (filter.accept(p)) {
                parameterNameValueMap.put(p.getName(), p.getValue());
            }
        }
        Map<String, Object> calculating = new HashMap<String, Object>();
        Map<String, Object> calculated = new HashMap<String, Object>();

        for (String pk : parameterNameValueMap.keySet()) {
            eval(pk, parameterNameValueMap.get(pk), parameterNameValueMap, calculating, calculated, calculator, method);
        }
    }

    /**
     * evaluate one parameter
     *
     * @param targetKey the complete parameter which want to evaluate
     * @param targetValue the complete parameter value which want to evaluate,可以是公式,普通对象
     * @param parameterNameValueMap name:value
     * @param calculating the parameter key in calculation
     * @param calculated the evaluated parameter name:value
     * @param targetCalculatedMap 需要维护的map
     * @param method 根据参数计算公式的方法，兼容不同调用方式
     */
    private static void eval(String targetKey, Object targetValue, Map<String, Object> parameterNameValueMap,
                             Map<String, Object> calculating, Map<String, Object> calculated,
                             Map<String, Object> targetCalculatedMap, ParameterCalculateMethod method) {
        // A null value ends the evaluation without writing anything. This includes a dependency
        // name that is not in parameterNameValueMap, because the lookup returns null.
        if (targetValue == null) {
            return;
        }

        Object calculatedValue = targetValue;
        // calculating contains the parameter which being calculated
        if (calculating.containsKey(targetKey)) {
            // Seeing a key again while its own dependencies are being evaluated means a cycle. For
            // A = "=$B" and B = "=$A", eval marks A, recurses into B and marks it, then reaches A
            // again and throws; a formula that refers to itself throws the same way.
            throw new DeathCycleException("Death cycle exists when calculating parameter: " + targetKey);
        } else {
            calculating.put(targetKey, targetValue);
        }
        if (targetValue instanceof BaseFormula) {
            // depends on other parameters
            String[] parameterNames = BaseScriptUtils.getDependenceByFormula(((BaseFormula)targetValue).getPureContent());
            if (parameterNames.length > 0) {
                //eval the dependence parameter first
                for (String tmpKey : parameterNames) {
                    tmpKey = tmpKey.substring(1);

                    eval(tmpKey, parameterNameValueMap.get(tmpKey), parameterNameValueMap, calculating, calculated,
                            targetCalculatedMap, method);
                }
            }
            // A new Calculator is built for each formula. Its namespace is the target map, so the
            // formula sees the values written so far along with entries the map already held.
            Calculator evalCal = Calculator.createCalculator();
            evalCal.pushNameSpace(ParameterMapNameSpace.create(targetCalculatedMap));
            calculatedValue = method.calculate(evalCal, (BaseFormula) targetValue);
        }
        // Non-formula values are stored as they are. The calculated map records the raw value, not
        // the computed result.
        targetCalculatedMap.put(targetKey, calculatedValue);
        // The key leaves calculating once it is done, so a later parameter that depends on it
        // again is not treated as a cycle. For A = "=$B+$C" and C = "=$B", B is evaluated twice
        // with no exception.
        calculating.remove(targetKey);
        calculated.put(targetKey, targetValue);
    }

    private static boolean shouldExecute(ParameterProvider parameterProvider) {
        // True only for a formula whose text starts with '=' and contains '$'. For example,
        // "=$start+1" gives true, while "=today()" and any non-formula value give false.
        Object rhs = parameterProvider.getValue();
        boolean shouldExecute = false;
        // fix参数 = 计算了的公式
        if (rhs instanceof BaseFormula) {
            String clause = GeneralUtils.objectToString(rhs);
            shouldExecute = clause.startsWith("=") && clause.indexOf('$') != -1;
        }
        return shouldExecute;
    }

    /**
     * 结果是否计算完成
     * @param result 计算结果
     * @return 计算完成返回true
     */
    public static boolean checkEvolved(Object result) {
        // False for null and for the NULL, ERROR_VALUE, ERROR_NAME and NOFILTER markers; true for
        // any other value.
        return result != null && result != Primitive.NULL && result != Primitive.ERROR_VALUE &&
                result != Primitive.ERROR_NAME && result != Primitive.NOFILTER;
    }

    /**
     * 是否需要计算公式
     *
     * @param result 计算结果
     * @return 当前是BaseFormula并且计算结果是null则返回true
     */
    public static boolean checkFormulaUnresolved(Object result) {
        // True only for a BaseFormula whose result is still null. Any non-formula object gives
        // false, even when it is null.
        return (result instanceof BaseFormula) && (((BaseFormula) result).getResult() == null);
    }
}
