/*
 * Handles "visible_config", which shows or hides a named widget in a form and returns the layout
 * changes as JSON. It reads the widget name, target visibility, paper size and the two
 * parameter-display flags from the request. While holding the session info's lock, it finds the
 * form's "body" fit layout and locates the layout that contains the widget. setCompVisible then
 * fills the JSON, and the reply adds a success status.
 */
package com.fr.web.core.actions;

import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WFitLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.json.JSONObject;
import com.fr.web.FormCompVisibleUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置表单中控件的可见性。
 *
 */
public class VisibleConfigAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String reportSessionID) throws Exception {
        // The session is cast to a widget session, so this command expects a form session id.
        WidgetSessionIDInfor widgetSessionIDInfor = (WidgetSessionIDInfor)SessionDealWith.getSessionIDInfor(reportSessionID);
        // 需要设置可见性的控件名
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        boolean isVisible = WebUtils.getHTTPRequestBoolParameter(req, "visibility");
        int totalWidth = WebUtils.getHTTPRequestIntParameter(req, "totalWidth");
        int totalHeight = WebUtils.getHTTPRequestIntParameter(req, "totalHeight");
        boolean showPara = WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA");
        boolean showParaTemplate = WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARATEMPLATE");
        // These values travel to setCompVisible under the underscore-prefixed keys the layout
        // reads.
        Map domReaderPara = new HashMap();
        domReaderPara.put("_PAPERWIDTH", totalWidth);
        domReaderPara.put("_PAPERHEIGHT", totalHeight);
        domReaderPara.put("_SHOWPARA", showPara);
        domReaderPara.put("_SHOWPARATEMPLATE", showParaTemplate);

        // Locking the session info serialises visibility changes to the same form across
        // concurrent requests.
        synchronized (widgetSessionIDInfor) {
            Form form = (Form)widgetSessionIDInfor.getForm();
            // A session without a form returns without writing any reply body.
            if (form == null) {
                return;
            }

            WFitLayout wte = (WFitLayout) form.getWidgetByName("body");

            //转为json前台解析然后加载 和页面控制对应
            JSONObject json = JSONObject.create();
            Widget targetWidget = form.getWidgetWithBound(widgetName);
            WLayout parent = FormCompVisibleUtils.findFitLayout(wte, targetWidget);
            // If no fit layout holds the widget, nothing is changed and no reply body is written.
            if(parent == null){
                return;
            }
            parent.setCompVisible(targetWidget, json, isVisible, form, domReaderPara);

            PrintWriter writer = WebUtils.createPrintWriter(res);
            json.put("status", "success");
            // The JSON is printed in text form after setCompVisible has added its entries and the
            // status key.
            writer.print(json);

            writer.flush();
            writer.close();
        }
    }


    @Override
    public String getCMD() {
        return "visible_config";
    }
}
