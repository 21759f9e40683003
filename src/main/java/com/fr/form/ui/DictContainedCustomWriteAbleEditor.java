/*
 * Base for editors whose choices come from a Dictionary of model/view pairs, with query parameters
 * filled from the session, from other widgets through dependenceMap, and from the request's
 * dependence parameter. Each lookup pushes those namespaces onto the calculator, asks the
 * dictionary for its entries, and removes the same namespaces before the entries are scanned.
 * getModuleValue and getViewValue both match a value against either side of each pair and return
 * the model or the view of the first match. A request whose reload parameter is true resets the
 * dictionary before its entries are read.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;
import com.fr.web.core.SessionIDInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据集参数与其他控件数据联动
 */

public abstract class DictContainedCustomWriteAbleEditor extends CustomWriteAbleRepeatEditor implements DictionaryContainer {
    /**
     * 数据集
     */
    protected Dictionary dictionary;
    /**
     * 参数与字段映射map   key:参数名   value:控件名
     */
    protected Map dependenceMap;

    /**
     * 得到数据集
     *
     * @return 数据集
     */
    public Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * 设置数据集
     *
     * @param dic 数据集
     */
    public void setDictionary(Dictionary dic) {
        this.dictionary = dic;
    }

    /**
     * 得到dependenceMap
     *
     * @return 依赖map
     */
    public Map getDependenceMap() {
        return dependenceMap;
    }

    /**
     * dependenceMap setter
     *
     * @param dependenceMap 依赖map
     */
    public void setDependenceMap(Map dependenceMap) {
        this.dependenceMap = dependenceMap;
    }

    /*
     * 根据value获取匹配项的view value
     */
    public Object getViewValue(Object value, Calculator cal, SessionIDInfor sID, HttpServletRequest request) {
        return checkTargetView(value, cal, sID, request, this.dictionary);
    }

    /**
     * 获取键值对集合的设置
     */
    protected Iterator getEntrysIterator(Calculator calculator, SessionIDInfor sessionID, HttpServletRequest request, Dictionary dic) {
        // If pushing namespaces throws, the error is logged and the entries are still fetched.
        List nsList = null;
        try {
            nsList = addParameterAndDependenceNameSpaces(calculator, sessionID, request);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }


        // Entries are fetched while the namespaces are pushed and the namespaces are removed right
        // after, before the caller iterates.
        Iterator itera = dic.entrys(calculator);
        removeParameterAndDependenceNameSpaces(calculator, nsList);

        return itera;
    }

    /**
     * 移除存在参数和依赖的名字空间
     *
     * @param calculator 公式计算器
     * @param list       集合
     */
    protected void removeParameterAndDependenceNameSpaces(Calculator calculator, List<NameSpace> list) {
        // Removes exactly the namespaces the push step recorded, in the order they were added.
        for (NameSpace ns : list) {
            calculator.removeNameSpace(ns);
        }
    }

    /**
     * 往名字空间添加参数和依赖
     *
     * @param calculator 执行计算公式
     * @param sessionID  sessionID
     * @param request    HTTP请求
     * @return 修改后的集合
     * @throws Exception
     */
    protected List<NameSpace> addParameterAndDependenceNameSpaces(Calculator calculator, SessionIDInfor sessionID, HttpServletRequest request) throws Exception {
        // 需要刷新数据时重置数据集
        if (isReloadData(request)) {
            resetDict();
        }

        List<NameSpace> nsList = new ArrayList<NameSpace>();

        // Each pushed namespace is also recorded in nsList so the caller can remove exactly these
        // later.
        ParameterMapNameSpace ps = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
        calculator.pushNameSpace(ps);
        nsList.add(ps);

        if (dependenceMap != null) {
            // A copy is iterated, so the stored map itself is left untouched; an entry p→text
            // makes parameter p resolve to whatever the calculator returns for that text.
            Map map = new HashMap(this.dependenceMap);
            Map dependenceObjs = new HashMap();
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Object value = calculator.eval((String) entry.getValue());
                dependenceObjs.put(entry.getKey(), value);
            }

            ParameterMapNameSpace ns = ParameterMapNameSpace.create(dependenceObjs);
            calculator.pushNameSpace(ns);
            nsList.add(ns);
        }

        //设置依赖
        FieldEditor.DependenceNameSpace dps = new FieldEditor.DependenceNameSpace(NetworkHelper.getHTTPRequestParameter(request, "dependence"));
        calculator.pushNameSpace(dps);
        nsList.add(dps);
        return nsList;

    }

    /**
     * Nothing to reset when no dictionary is set.
     */
    private void resetDict() {
        if (this.dictionary == null) {
            return;
        }
        this.dictionary.reset();
    }

    /**
     * 根据view value获取与它相同的model value
     *
     * @param value   value
     * @param cal     计算器
     * @param sID     sessionID
     * @param request http请求
     * @return 模板值
     */
    public Object getModuleValue(Object value, Calculator cal, SessionIDInfor sID, HttpServletRequest request) {
        return checkTargetModel(value, cal, sID, request, this.dictionary);
    }

    /**
     * 判断值域公式值和原值是否相同
     *
     * @param value      值
     * @param cal        执行计算公式
     * @param sessionID  sessionID
     * @param req        HTTP请求
     * @param dictionary 数据集
     * @return 联动后的值
     */
    protected Object checkTargetModel(Object value, Calculator cal, SessionIDInfor sessionID, HttpServletRequest req, Dictionary dictionary) {
        // Scans in the dictionary's order and returns the model of the first pair whose model or
        // view equals value, so a value given as either side maps to its model; null when nothing
        // matches.
        Iterator it = getEntrysIterator(cal, sessionID, req, dictionary);

        while (it.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            if (ComparatorUtils.equals(mv.getModel(), value) || ComparatorUtils.equals(mv.getView(), value)) {
                return mv.getModel();
            }
        }
        return null;
    }

    /**
     * 判断值域公式值和原值是否相同
     *
     * @param value      值
     * @param cal        执行计算公式
     * @param sessionID  sessionID
     * @param req        HTTP请求
     * @param dictionary 数据集
     * @return 联动后的值
     */
    protected Object checkTargetView(Object value, Calculator cal, SessionIDInfor sessionID, HttpServletRequest req, Dictionary dictionary) {
        // Same scan as checkTargetModel but returns the matching pair's view, or null when nothing
        // matches.
        Iterator it = getEntrysIterator(cal, sessionID, req, dictionary);

        while (it.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            if (ComparatorUtils.equals(mv.getModel(), value) || ComparatorUtils.equals(mv.getView(), value)) {
                return mv.getView();
            }
        }
        return null;
    }

    /**
     * 校验是否刷新数据
     *
     * @param request HTTP请求
     * @return 结果，true则刷新
     */
    public boolean isReloadData(HttpServletRequest request) {
        // Only the text true, in any letter case, counts; a missing parameter means no reload.
        return "true".equalsIgnoreCase(NetworkHelper.getHTTPRequestParameter(request, "reload"));
    }


}
