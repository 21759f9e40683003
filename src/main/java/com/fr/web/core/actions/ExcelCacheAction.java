/*
 * Handles c_cache_excel: with a session ID, it caches the uploaded Excel file for that session and
 * replies with its sheet names as JSON.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.WebExcelUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 缓存上传的excel, 并返回其sheet名字.
 *
 */
public class ExcelCacheAction implements RequestCMDReceiver {

    /**
     * c_cache_excel
     */
    public String getCMD() {
        return "c_cache_excel";
    }

    /**
     * 不做处理
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    /**
     * 解析请求
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Caching comes first because the sheet names are read back by the same session ID.
        WebExcelUtils.cacheTMPExcel(req, res, sessionID);
        //返回excel表的sheet名字
        WebUtils.printAsString(res, JSONObject.valueToString(WebExcelUtils.getSheetsName(sessionID)));

    }

}
