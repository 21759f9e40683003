/*
 * Answers the gs_tabledata_column command with the columns of the data set named by the "name"
 * parameter. Each column becomes an object whose "text" is the column name and whose "value" is
 * its zero-based position. The data model is built only to read its column names and is released
 * afterwards.
 */
package com.fr.web.core.actions;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到数据集对应的列数据.
 */
public class TableDataColumnCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String tableDataName = WebUtils.getHTTPRequestParameter(req, "name");
        TableData tableData = DatasourceManager.getProviderInstance().getTableData(tableDataName);
        //获取数据集的列.
        DataModel columnNames = tableData == null ? null : tableData.createDataModel(null);
        // With no model the count is 0, so the loop is skipped and the reply is [].
        int columnCount = (columnNames != null) ? columnNames.getColumnCount() : 0;
        JSONArray columnArray = new JSONArray();
        for (int i = 0; i < columnCount; i++) {
            String columnName = columnNames.getColumnName(i);
            JSONObject jo = new JSONObject();
            // For example, columns id and name give
            // [{"text":"id","value":0},{"text":"name","value":1}].
            jo.put("text", columnName).put("value", i);
            columnArray.put(jo);
        }
        if (columnNames != null) {
            // The model is released only after all column names have been read.
            columnNames.release();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(columnArray.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "gs_tabledata_column";
    }
}
