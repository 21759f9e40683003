/*
 * Answers the gs_tabledata_name command with every data set name known to the data source manager,
 * as a JSON array. Each name fills both the "text" and "value" fields, ready for a drop-down list.
 */
package com.fr.web.core.actions;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * web端获取数据集列表
 */
public class TableDataNameCMD extends ActionNoSessionCMD {

    /**
     * 输出
     * @param req web 请求
     * @param res web 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            JSONArray dataSetNames = new JSONArray();
            Iterator iterator = DatasourceManager.getProviderInstance().getTableDataNameIterator();;
            while (iterator.hasNext()) {
                // The iterator is assumed to yield String names. Any other element type would fail
                // this cast.
                String key = (String) iterator.next();
                JSONObject jo = new JSONObject();
                // For example, a data set ds1 becomes {"text":"ds1","value":"ds1"}.
                jo.put("text", key).put("value", key);
                dataSetNames.put(jo);
            }
            PrintWriter writer = WebUtils.createPrintWriter(res);
            // The array is streamed straight into the writer rather than built as a string first.
            dataSetNames.write(writer);
            writer.flush();
            writer.close();
    }

    public String getCMD() {
        return "gs_tabledata_name";
    }
}
