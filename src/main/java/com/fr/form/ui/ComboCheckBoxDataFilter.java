/*
 * Option filtering for the multi-select combo. The filter text is split on the delimiter. Each
 * dictionary entry or {value, text} JSON item that matchFilter accepts is appended to the output
 * within start and limit. Splitting lets a filter holding several chosen values match each of them
 * exactly, while the last piece, still being typed, is matched loosely.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.ui.AbstractDataFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 文本编辑组件 -- 下拉复选列表过滤实现
 */
public class ComboCheckBoxDataFilter extends AbstractDataFilter {
    /**
     * Entry point for a preset JSON list. It uses the inherited start, limit and filter fields,
     * "," as the delimiter and duplicate removal.
     */
    public void filterAndPut(JSONArray jsonList, JSONArray inputJsonData, HttpServletRequest req) throws Exception {
        Calculator ca = Calculator.createCalculator();
        
        filterAndPutData(ca, jsonList, start, limit, filter, true, null, inputJsonData, ",");
    }

    public void filterAndPutData(Calculator ca, JSONArray dataJsonList, int start, int limit, 
            String filter, boolean aRepeat, Dictionary srcDict, JSONArray inputJsonData, String spl) throws Exception {
        // 模糊匹配的条件，当用户选择多个时，是用分隔符分割的多个字串
        String[] filterVals = filter == null ? new String[]{} : filter.split(Pattern.quote(spl));
        // Pattern.quote makes the delimiter literal, so characters such as "|" or "." split as
        // plain text. For example, "a,b,c" with "," gives a, b and c. A null filter gives no
        // pieces, which matchFilter treats as match-all.
        List filterValList = Arrays.asList(filterVals);
        if (srcDict != null) {
            Iterator iter = srcDict.entrys(ca);
            // 过滤重复的对象
            HashSet<Dictionary.MV> viewSet = new HashSet<Dictionary.MV>();
            // 标记数据是否超过限制条件
            int[] isMoreThanLimit = new int[] {0};
            int count = 0;
            while (iter.hasNext()) {
                Dictionary.MV mv = (Dictionary.MV) iter.next();
                // A limit of 0 means no cap. Reaching a non-zero limit returns from the whole
                // method.
                if (limit != 0) {
                    if (count >= limit) {
                        return;
                    }
                }
                
                Object model = mv.getModel();
                Object view = mv.getView(); 
                String live = FieldEditor.toJSONString(model);
                String display = FieldEditor.toJSONString(view);

                // count grows by whatever putNotEmptyData returns, and start is handed on to that
                // call.
                if (matchFilter(filterVals, filterValList, display, live)) {
                    // 此处过滤如果为空值的数据
                    count += putNotEmptyData(dataJsonList, start, mv, viewSet, model, view, display, isMoreThanLimit, aRepeat);
                }
            }
        } else if (inputJsonData != null) {
            int count = 0;
            int dataLength = inputJsonData.length();
            // In the JSON path, items before start are skipped by index, and a start at or past
            // the end returns nothing.
            if (start >= dataLength) return;
            for (int i = 0; i < dataLength; i++) {
                if (i >= start) {
                    if (limit != 0 && count >= limit) {
                        break;
                    }
                    JSONObject item = inputJsonData.getJSONObject(i);
                    String model = item.optString("value"), view = item.optString("text");
                    if (matchFilter(filterVals, filterValList, view, model)) {
                        dataJsonList.put(item);
                        count++;
                    }
                }
            }
        }
    }

    /**
     * One piece is matched loosely against model or view. With two or more, an item is kept when
     * its model or view equals any piece exactly or loosely matches the last piece. For example,
     * pieces a, b, c keep exact a, b or c plus anything matching c. Zero pieces accept everything.
     */
    private boolean matchFilter(String[] filterVals, List filterValList, String view, String model) {
        if (filterVals.length == 1) {
            // 单个条件：模糊匹配实际值或显示值
            return this.isMatch(model, filterVals[0]) || this.isMatch(view, filterVals[0]);
        } else if (filterVals.length > 1) {
            // 在一个用户选择多个时,处理只选择了其中的几个的情况
            return filterValList.contains(model) || filterValList.contains(view)
                    || this.isMatch(model, filterVals[filterVals.length - 1]) || this.isMatch(view, filterVals[filterVals.length - 1]);
        }
        return true;
    }
}
