/*
 * Option filtering for the single-select combo. It walks either a dictionary or a JSON array of
 * {value, text} items and keeps those whose model or view matches the filter. Kept items are
 * appended to the output array within start and limit.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.ui.AbstractDataFilter;

import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * 文本编辑组件 -- 下拉列表过滤实现
 */
public class ComboBoxDataFilter extends AbstractDataFilter {
    /**
     * Entry point for a preset JSON list. It uses the inherited start, limit and filter fields, a
     * fresh calculator and duplicate removal.
     */
    public void filterAndPut(JSONArray jsonList, JSONArray inputJsonData, HttpServletRequest req) throws Exception {
        Calculator ca = Calculator.createCalculator();
        
        filterAndPutData(ca, jsonList, start, limit, filter, true, null, inputJsonData);
    }

    public void filterAndPutData(Calculator ca, JSONArray dataJsonList, int start, int limit,
            String filter, boolean aRepeat, Dictionary srcDict, JSONArray inputJsonData) throws Exception {
        if (srcDict != null) {
            // Holds the dictionary's monitor while iterating, so other code synchronizing on the
            // same dictionary waits until the walk ends.
            synchronized (srcDict) {
                Iterator iter = srcDict.entrys(ca);
                // 过滤重复的对象
                HashSet<Dictionary.MV> viewSet = new HashSet<Dictionary.MV>();
                // 标记数据是否超过限制条件
                int[] isMoreThanLimit = new int[] {0};
                int count = 0;
                while (iter.hasNext()) {
                    Dictionary.MV mv = (Dictionary.MV) iter.next();
                    // A limit of 0 means no cap. Otherwise the walk stops once count reaches the
                    // limit. count grows by whatever putNotEmptyData returns, and start is handed
                    // on to that call.
                    if (limit != 0) {
                        if (count >= limit) {
                            break;
                        }
                    }
    
                    Object model = mv.getModel();
                    Object view = mv.getView(); 
                    String live = FieldEditor.toJSONString(model), display = FieldEditor.toJSONString(view);
                    // filter条件为null, 不用匹配
                    if (filter == null || this.isMatch(display, filter) || this.isMatch(live, filter)) {
                        // 此处过滤如果为空值的数据
                        count += putNotEmptyData(dataJsonList, start, mv, viewSet, model, view, display, isMoreThanLimit, aRepeat);
                    }
                }
            }
        } else if (inputJsonData != null) {
            int count = 0;
            int dataLength = inputJsonData.length();
            // In the JSON path, start skips items by index before filtering. For example, start 2
            // and limit 3 over 10 items scans from index 2 and stops after 3 matches. A start at
            // or past the end yields nothing.
            if (start >= dataLength) return;
            for (int i = 0; i < dataLength; i++) {
                if (i >= start) {
                    if (limit != 0 && count >= limit) {
                        break;
                    }
                    JSONObject item = inputJsonData.getJSONObject(i);
                    String model = item.optString("value"), view = item.optString("text");
                    if (filter == null || this.isMatch(view, filter) || this.isMatch(model, filter)) {
                        dataJsonList.put(item);
                        count++;
                    }
                }
            }
        }
    }
}
