package com.fr.web;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.PrintWriter;

/**
 * What the pages of the report sessions share: the parameter panel and the loading indicator.
 */
public class RTypeService {

    private RTypeService() {
    }

    /**
     * @return the configuration of the parameter panel of the request's session: whether it is
     * shown ("show"), whether the report waits for its submission ("delay") and whether it is a
     * window of its own ("isShowWindow")
     */
    public static JSONObject config4ParameterPanel(Repository repository, boolean showParameterPanel) throws JSONException {
        ReportParameterAttr attr = getReportParameterAttr(repository);
        // Shown only where it is asked for and the session's template has parameter settings.
        JSONObject config = JSONObject.create().put("show", showParameterPanel && attr != null);
        if (showParameterPanel && attr != null && attr.getParameterUI() != null) {
            // the panel the page shows, whose widgets the widget service looks up by name
            RepositoryHelper.getSessionIDInfor(repository).setAttribute("paramsheet", attr.getParameterUI());
        }
        // delay and isShowWindow are written whenever the template has settings, even when the
        // panel is not shown.
        if (attr != null) {
            config.put("delay", attr.isDelayPlaying()).put("isShowWindow", attr.isShowWindow());
        }
        return config;
    }

    /**
     * Writes the indicator the panel of the actor shows while the report loads; none where the
     * report waits for the parameters to be submitted first.
     */
    public static void dealWithLoading(Repository repository, PrintWriter writer, Actor actor, boolean showParameterPanel) {
        ReportParameterAttr attr = getReportParameterAttr(repository);
        // The same delay that config4ParameterPanel reports: the report waits for submission, so
        // nothing loads yet.
        if (showParameterPanel && attr != null && attr.isDelayPlaying()) {
            return;
        }
        writer.print("<div class=\"fr-" + actor.panelType() + "-loading\"></div>");
    }

    /**
     * @return true where the page shows a parameter panel: it is asked to and the template has one
     */
    public static boolean isNeedPara(boolean showParameterPanel, ReportParameterAttr attr) {
        return showParameterPanel && attr != null && attr.getParameterUI() != null;
    }

    /**
     * @return true where the page takes the parameters the old way, of the template itself, rather
     * than by the panel's widgets: the template does not use its panel or has none
     */
    public static boolean isSupportPara(ReportParameterAttr attr, com.fr.base.parameter.ParameterUI ui) {
        // attr must be non-null whenever ui is. With no ui, attr is not read.
        return ui == null || !attr.isUseParamsTemplate();
    }

    /**
     * Adds the sheet of the index to the page's sheets, its name (e.g. "${area} orders") worked out
     * with the parameters of the request's session: {"index": 0, "name": "East orders"}.
     */
    public static void executeSheetName(Repository repository, String name, com.fr.json.JSONArray sheets, int index) throws JSONException {
        // A fresh calculator on each call, so names resolve only from the session's parameters.
        com.fr.script.Calculator calculator = com.fr.script.Calculator.createCalculator();
        calculator.pushNameSpace(com.fr.web.core.SessionIDInfor.asNameSpace(repository.getSessionID()));
        sheets.put(JSONObject.create().put("index", index).put("name", com.fr.base.TemplateUtils.renderTpl(calculator, name)));
    }

    private static ReportParameterAttr getReportParameterAttr(Repository repository) {
        // The repository's session must be a report session, or the cast fails. A session without
        // a template gives null.
        TemplateWorkBook book = ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository)).getWorkBookDefine();
        return book == null ? null : book.getReportParameterAttr();
    }
}
