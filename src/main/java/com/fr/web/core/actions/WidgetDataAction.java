/*
 * Base for commands that send data for one editor widget of a widget session. actionCMD finds the
 * widget, resolves a named widget into its configured widget, and calls buildContent only for
 * FieldEditor widgets. The string that buildContent returns is then written as the whole response.
 * Subclasses implement only buildContent.
 */
package com.fr.web.core.actions;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.form.ui.WidgetProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WidgetDataAction extends ActionNoSessionCMD{

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        // Sessions that are not widget sessions, including missing ones, get no response body.
        if (sessionIDInfor instanceof WidgetSessionIDInfor) {
            WidgetProvider working = ((WidgetSessionIDInfor) sessionIDInfor).inspectWidget(req, res);
            // A null widget means inspectWidget found nothing to serve, so this method writes
            // nothing more.
            if (working == null) {
                return;
            } else if (working instanceof NameWidget) {
                NameWidget nw = (NameWidget) working;
                // A NameWidget refers to a widget configured by name. The stored configuration is
                // turned into the actual widget here.
                working = WidgetManager.getProviderInstance().getWidgetConfig(nw.getName()).toWidget();
            }
            // Only FieldEditor widgets go on to buildContent. Any other kind ends the request with
            // no body.
            if (working instanceof FieldEditor == false) {
                return;
            }
            String result = buildContent(req, res, sessionIDInfor, (Widget)working);
            writeResponse(res, result);
        }
    }



    /**
     * Returns the full response text for the resolved widget. The returned string is printed
     * unchanged.
     */
    protected abstract String buildContent(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, Widget widget) throws Exception;

    private void writeResponse(HttpServletResponse res, String result) throws IOException{
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result);
        writer.flush();
        writer.close();
    }
}
