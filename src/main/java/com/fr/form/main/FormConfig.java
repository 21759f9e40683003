package com.fr.form.main;

import com.fr.data.NetworkHelper;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ReportRepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * How the widgets of a form are sent to the page.
 */
public class FormConfig {

    /**
     * A single shared instance; it holds no state, so requests may share it.
     */
    private static final FormConfig INSTANCE = new FormConfig();

    private FormConfig() {
    }

    public static FormConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return the widget as the page shows it, its values worked out with the calculator, for the
     * request on its session
     */
    public JSONObject dealWithWidgetData(HttpServletRequest req, Widget widget, Calculator calculator) throws JSONException {
        // A new repository on each call, bound to this request and to the session id the request
        // carries.
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, NetworkHelper.getHTTPRequestSessionIDParameter(req));
        return widget.createJSONConfig(repository, calculator, null);
    }
}
