/*
 * Supplies data for a form field on the "getdata" command; the inherited widget-data flow finds
 * the session and widget, and this class only builds the reply body.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 多个数据表单，获取数据
 * 
 */
public class GetDataAction extends WidgetDataAction {
    public String getCMD() {
        return "getdata";
    }

    @Override
    protected String buildContent(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, Widget widget) throws Exception {
        // A calculator bound to this session and request lets the field evaluate its data in that
        // context.
        Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
        // The widget is cast to FieldEditor, so any other widget type ends in a
        // ClassCastException.
        return BaseUtils.jsonEncode(((FieldEditor) widget).createJSONData(sessionIDInfor, calculator, req));
    }
}
