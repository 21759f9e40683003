/*
 * Serves the email_widget operation. It loads all mail users from the email manager and filters
 * them by the filter request parameter. It then skips and limits them by startIndex and limitIndex
 * and writes the matches as a JSON array of value/text objects. process parses the paging numbers
 * and passes everything to fillMailUsers, which tests each user against the filter. Each hit goes
 * to addMatchingUser, which drops duplicates and the first pageIndex distinct matches.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description 加载邮件用户列表
 */
public class EmailWidgetAction extends NoOPService {


    public String actionOP() {
        return "email_widget";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op)
            throws Exception {
        JSONArray emailUsers = ConfigManager.getProviderInstance().getEmailManager().getAllMailUsers(true);
        ArrayList eus = new ArrayList();
        for (int i = 0; i < emailUsers.length(); i++) {
            eus.add(emailUsers.get(i));
        }
        String pageIndexStr = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String pageSizeStr = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        int pageIndex = 0;
        int pageSize = 0;
        // If a number is missing or not an integer, the catch keeps the values already set. A bad
        // startIndex leaves both at 0, and a bad limitIndex leaves pageSize 0.
        try {
            pageIndex = Integer.valueOf(pageIndexStr);
            pageSize = Integer.valueOf(pageSizeStr);
        } catch (Exception e) {

        }
        JSONArray result = new JSONArray();

        fillMailUsers(eus, pageSize, pageIndex, filter, result);

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(BaseUtils.jsonEncode(result));
        pw.flush();
        pw.close();
    }

    /**
     *
     * @param eus 全部邮件用户
     * @param pageSize 最多返回的条数, 0为不限制
     * @param pageIndex 跳过的条数
     * @param filter 过滤值
     * @param result 结果，待填充数据
     */
    private void fillMailUsers(ArrayList eus, int pageSize, int pageIndex,
                              String filter, JSONArray result) throws Exception {
        Iterator it = eus.iterator();
        HashSet hs = new HashSet();
        // The filter may list several terms separated by an ASCII or full-width comma or
        // semicolon.
        Pattern pattern = Pattern.compile("[,;，；]");
        String[] filterStr = filter == null ? new String[0] : pattern.split(filter);
        List filterList = Arrays.asList(filterStr);
        int[] counter = {0};
        int count = 0;
        while (it.hasNext()) {
            JSONObject nextJSON = (JSONObject) it.next();
            Map nextMap = nextJSON.toMap();
            // pageSize 0 means no limit; otherwise the scan stops once pageSize users have been
            // added.
            if (pageSize != 0 && count >= pageSize) {
                break;
            }
            Object[] key = nextMap.keySet().toArray();
            // Each user is expected to have exactly two keys; the first user with any other key
            // count ends the whole scan.
            if (key.length != 2) {
                break;
            }
            Object value = nextMap.get(key[0]);
            Object desc = nextMap.get(key[1]);

            FieldEditor.toJSONString(desc);
            // d, the text matched against the filter, is the JSON string of the first key's value.
            String d = FieldEditor.toJSONString(value);
            if (filterStr.length == 1 ? matchesKeyword(d, filterStr[0]) : (filterStr.length == 0 || filterList.contains(d) ||
                    matchesKeyword(d, filterStr[filterStr.length - 1]))) {
                count += addMatchingUser(result, pageIndex, nextMap, hs, desc, value, d, counter);
            }
        }
    }

    private boolean matchesKeyword(String d, String filter) {
        // Case-insensitive substring test against the text itself or against its short pinyin
        // form.
        return d.toUpperCase().indexOf(filter.toUpperCase()) != -1 || PinyinHelper.getShortPinyin(d).toUpperCase().indexOf(filter.toUpperCase()) != -1;
    }

    /**
     *
     * @param result 结果集
     * @param pageIndex 跳过的条数
     * @param user 当前邮件用户
     * @param hs 已处理的用户
     * @param desc 写入value的值
     * @param value 写入text的值
     * @param d value的valueString
     * @param count 未使用
     * @return 加入结果集的条数
     */
    private int addMatchingUser(JSONArray result, int pageIndex, Map user, Set hs, Object desc, Object value,
                                 String d, int[] count) throws Exception {
        // Users with empty text are never added, and a user map equal to one already seen counts
        // once.
        if (StringUtils.isNotEmpty(d) && !hs.contains(user)) {
            hs.add(user);
            // hs counts distinct matching users, so the first pageIndex of them are skipped; with
            // pageIndex 10, the 11th is the first returned.
            if (hs.size() > pageIndex) {
                result.put(new JSONObject().put("value", desc).put("text", value));
                return 1;
            }
        }
        return 0;
    }
}
