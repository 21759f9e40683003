/*
 * Answers the gs_show_availablefont command, without needing a session, by writing the report font
 * family names to the response as one JSON array.
 */
package com.fr.web.core.actions;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AvailableFontsAction extends ActionNoSessionCMD {
    /**
     * 输出可用字体列表.
     *
     * @param req 请求
     * @param res 页面响应
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(new JSONArray(Arrays.asList(Utils.getAvailableFontFamilyNames4Report())));

        writer.flush();
        // Closing the writer ends the response body, so nothing more can be written after this.
        writer.close();
    }

    /**
     * 返回注册的Action
     *
     * @return 返回注册的Action
     */
    public String getCMD() {
        return "gs_show_availablefont";
    }

}
