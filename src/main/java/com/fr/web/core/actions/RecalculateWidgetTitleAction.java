/*
 * Recomputes one widget's data in a form session and writes it back as JSON. The widget is found
 * by the widgetName parameter in the session's form. A new calculator is made for each request,
 * loaded with the request parameters and the session's table data source, and passed to the form
 * configuration to build the widget's JSON.
 */
package com.fr.web.core.actions;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.main.FormConfig;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RecalculateWidgetTitleAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "recalculate_element_title";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionIDInfor) throws Exception {
        FormSessionIDInfor sessionID = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
        String widgetName = WebUtils.getHTTPRequestParameter(request, "widgetName");
        // A session that cannot be found goes to the error handler with a timeout message, and no
        // JSON is written.
        if (sessionID == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response, "SessionID: \"" + sessionIDInfor + "\" time out.");
            return;
        }
        Widget widget = sessionID.getForm2Show().getWidgetByName(widgetName);
        // The calculator is built for this request only. The request parameters are its name
        // space, and the session's table data source is stored under TableDataSource.KEY.
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(request)));
        c.setAttribute(TableDataSource.KEY, sessionID.getTableDataSource());
        JSONObject widgetObject = new JSONObject();
        // An unknown widget name leaves the empty object, so the response is {}.
        if (widget != null) {
            widgetObject = FormConfig.getInstance().dealWithWidgetData(request, widget, c);
        }
        PrintWriter jsonWriter = WebUtils.createPrintWriter(response);
        jsonWriter.print(widgetObject);
        jsonWriter.flush();
        jsonWriter.close();
    }
}
