package com.fr.web.core.actions;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.page.PageSetProvider;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A cmd that writes the JSON of an element case of a form session: the case of the widget the
 * request's "widgetName" names, executed with the session's parameters unless the session keeps
 * what it gave. The answer is sent once all of it is written.
 */
public abstract class FormJsonCMD extends AbstractWebAction {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        // A missing or timed-out session, and one that is not of a form, both get the time-out
        // error.
        if (!(sessionIDInfor instanceof FormSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        FormSessionIDInfor formSessionIDInfor = (FormSessionIDInfor) sessionIDInfor;
        Form form = formSessionIDInfor.getForm2Show();
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        // Without widgetName, or when it names no element case, nothing is written and the
        // response is left empty.
        Widget widget = widgetName == null ? null : form.getWidgetByName(widgetName);
        if (!(widget instanceof ElementCaseEditor)) {
            return;
        }
        // The JSON is gathered in memory and sent only after the monitor is released, so a slow
        // client does not hold the session.
        StringWriter out = new StringWriter();
        // Concurrent requests share the session and the case object. Its name and data source are
        // set, and its page set is made, under the session's monitor, so one request never sees
        // another's settings.
        synchronized (formSessionIDInfor) {
            FormElementCaseProvider elementCase = ((ElementCaseEditor) widget).getElementCase();
            elementCase.setName(widgetName);
            elementCase.setTabledataSource(form);
            // A kept result is reused as cached pages; only without one is the case executed again
            // with the session's parameters.
            FormElementCaseResultProvider result = formSessionIDInfor.getElementCaseResult(widgetName);
            PageSetProvider pageSet = result == null
                    ? elementCase.generateNewPageSet(formSessionIDInfor.getParameterMap4Execute(), formSessionIDInfor)
                    : elementCase.generateCachedPageset(result);
            // reportIndex defaults to 0, the first report of the result.
            writeContent(WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0), req, formSessionIDInfor,
                    new PrintWriter(out), sessionID, elementCase, pageSet);
        }
        WebUtils.printAsString(res, out.toString());
    }

    /**
     * Writes the content of the element case.
     *
     * @param reportIndex the report of the case's result
     * @param writer      where the JSON goes
     * @param pb          the pages of the case's result
     */
    public abstract void writeContent(int reportIndex, HttpServletRequest req, SessionIDInfor currentSessionIDInfor,
                                      PrintWriter writer, String sessionID, FormElementCaseProvider formElementCase,
                                      PageSetProvider pb);
}
