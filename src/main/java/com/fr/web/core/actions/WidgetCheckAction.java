package com.fr.web.core.actions;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.RegexFieldEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 校验控件的值: the value the request carries ("value") against the widget's blank rule and its
 * regular expression where it has one. Answers
 * {"valid":true}, or {"valid":false,"errorMsg":...} with the widget's error message.
 */
public class WidgetCheckAction extends WidgetDataAction {

    public String getCMD() {
        return "widget_check";
    }

    @Override
    protected String buildContent(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, Widget widget) throws Exception {
        // The widget must be a FieldEditor; any other widget ends the call with a
        // ClassCastException.
        FieldEditor editor = (FieldEditor) widget;
        // A blank value fails only where the editor forbids blanks.
        boolean valid = editor.isAllowBlank() || StringUtils.isNotBlank(WebUtils.getHTTPRequestParameter(req, "value"));
        // A blank value that is allowed still goes through the regex, so the regex decides for it
        // too.
        if (valid && editor instanceof RegexFieldEditor) {
            valid = ((RegexFieldEditor) editor).fitsRegex(WebUtils.getHTTPRequestParameter(req, "value"));
        }
        JSONObject jo = JSONObject.create().put("valid", valid);
        if (!valid) {
            jo.put("errorMsg", editor.getErrorMessage());
        }
        return jo.toString();
    }
}
