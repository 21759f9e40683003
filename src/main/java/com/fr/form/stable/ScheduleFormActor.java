/*
 * Renders the HTML page for a form opened under the "sch" panel type. The request's session id is
 * looked up first; if a form session exists, a repository is built for it. writeHtml then turns
 * off caching and fills a template variable map from the session's form, the request's currentRes
 * and fireTime parameters, plugin script and style fragments, and, when AMD is supported, entry
 * scripts. Finally it writes out the form template. Templates rendered into the map read the map
 * as it stands, so the order of puts matters.
 */
package com.fr.form.stable;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.entity.AMDConstants;
import com.fr.data.TableDataSource;
import com.fr.form.main.ExtraFormClassManager;
import com.fr.form.main.Form;
import com.fr.form.stable.fun.AbstractFormActor;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.StylePlaceHolder;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.RepositoryDeal;
import com.fr.web.ResourceHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleFormActor extends AbstractFormActor {
    /**
     * Used only as the Expires offset: -10 milliseconds from the epoch, a date already in the
     * past.
     */
    private static final long TEN = 10;
    @Override
    public String panelType() {
        return "sch";
    }

    @Override
    public void dealWithFormData(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        FormSessionIDInfor sessionIDInfor = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session returns without writing anything to the response.
        if (sessionIDInfor == null) {
            return;
        }
        RepositoryDeal dataDeal = new RepositoryDeal(req, sessionIDInfor, 96);
        // The XHTML DOCTYPE key is added to the map only when the browser does not need its HTML
        // type checked.
        boolean useDoctype = !Browser.resolve(req).shouldCheckHTMLType();
        writeHtml(req, res, sessionIDInfor, dataDeal, useDoctype);
    }

    private void writeHtml(HttpServletRequest req, HttpServletResponse res, FormSessionIDInfor sessionInfor, Repository dataDeal, boolean useDoctype) throws Exception {
        noCache(res);
        Map<String, Object> map = initMap4Form(sessionInfor, dataDeal, useDoctype);
        // Request values are HTML-encoded before they reach the template; an absent parameter
        // stays null.
        map.put("currentRes", encodeParameter(WebUtils.getHTTPRequestParameter(req, "currentRes")));
        map.put("fireTime", encodeParameter(WebUtils.getHTTPRequestParameter(req, "fireTime")));
        // Rendered after currentRes and fireTime are put, so the schedule list template can read
        // both.
        map.put("reportListScript", TemplateUtils.renderTemplate("/com/fr/schedule/web/tpl/schedule_list.tpl", map));
        // The AMD templates see every key put so far, including reportListScript.
        if (AMDConstants.isSupportAMD()) {
            map.put("mainConfig", TemplateUtils.renderTemplate("/com/fr/web/main_config.js", map));
            map.put("entry", TemplateUtils.renderTemplate("/com/fr/web/core/js/form.entry.tpl", map));
        }
        WebUtils.writeOutTemplate(getFormPath(), res, map);
    }

    private String encodeParameter(String value) {
        // Null passes through unchanged, so a missing parameter never becomes an encoded string.
        return value == null ? null : CodeUtils.htmlEncode(value);
    }

    private Map<String, Object> initMap4Form(FormSessionIDInfor sessionInfor, Repository dataDeal, boolean useDoctype) {
        Form form2Show = sessionInfor.getForm2Show();
        // One calculator, with the form bound under TableDataSource.KEY, is shared by the
        // parameter config, the content config and the CSS and JS link lookups.
        Calculator c = mixCalculate2Form(form2Show);
        Map<String, Object> map = new HashMap();
        try {
            map.put("charset", ConfigManager.getProviderInstance().getServerCharset());
            map.put("formlet_title", sessionInfor.getWebTitle());
            JSONObject paraJo = form2Show.createParaJSONConfig(dataDeal, c);
            // The parameter panel config reaches the page only when its paraDisplay flag is true;
            // otherwise an empty JSON object is used.
            map.put("paraConfig", paraJo.optBoolean("paraDisplay") ? paraJo : JSONObject.EMPTY);
            JSONObject config = form2Show.createContentJSONConfig(dataDeal, c, false);
            map.put("config", config);
            map.put("Baidu", ChartPreStyleServerManager.getProviderInstance().getBaiduSource());
            map.put("Google", ChartPreStyleServerManager.getProviderInstance().getGoogleSource());
            map.put("csslink", WebUtils.getCSSLinks(c));
            map.put("jslink", WebUtils.getJSLinks(c));
            map.put("__v__", GeneralUtils.readBuildNO());
            map.put("jsVersion", ResourceHelper.getJsVersion());
            map.put("cssVersion", ResourceHelper.getCssVersion());
            if (useDoctype) {
                map.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
            }

            String formScript = createScriptPlaceHolderString();
            // An empty fragment leaves the key out of the map rather than storing an empty string.
            if (StringUtils.isNotEmpty(formScript)) {
                map.put("FormScript", formScript);
            }
            String formStyle = createStylePlaceHolderString();
            if (StringUtils.isNotEmpty(formStyle)) {
                map.put("FormStyle", formStyle);
            }
        } catch (Exception e) {
            // Only the message is logged. The map is returned with whatever keys were put before
            // the failure, so the page still renders with the later entries missing.
            FRContext.getLogger().error(e.getMessage());
        }
        return map;
    }

    /**
     * 创建scriptPlaceHolder字符串
     *
     * @return scriptPlaceHolder字符串
     */
    private String createScriptPlaceHolderString() {
        StringBuilder scriptSb = new StringBuilder();
        // Every registered placeholder's content is joined with no separator, in the set's
        // iteration order; an empty set yields an empty string.
        Set<JavaScriptPlaceHolder> scriptArray = (Set<JavaScriptPlaceHolder>) (Set) ExtraFormClassManager.getInstance().getArray("JavaScriptPlaceHolder");
        for (JavaScriptPlaceHolder placeH : scriptArray) {
            scriptSb.append(placeH.placeHolderContent());
        }
        return scriptSb.toString();
    }

    /**
     * 创建stylePlaceHolder字符串
     *
     * @return stylePlaceHolder字符串
     */
    private String createStylePlaceHolderString() {
        StringBuilder styleSb = new StringBuilder();
        // Works the same way as the script version, but for registered style placeholders.
        Set<StylePlaceHolder> styleArray = (Set<StylePlaceHolder>) (Set) ExtraFormClassManager.getInstance().getArray("StylePlaceHolder");
        for (StylePlaceHolder placeH : styleArray) {
            styleSb.append(placeH.placeHolderContent());
        }
        return styleSb.toString();
    }

    private void noCache(HttpServletResponse res) {
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        // setDateHeader takes milliseconds since the epoch, so this sets an expiry just before
        // 1970.
        res.setDateHeader("Expires", -TEN);
    }

    private Calculator mixCalculate2Form(Form form) {
        Calculator c = Calculator.createCalculator();
        // Binding the form here lets formulas evaluated by this calculator reach the form's table
        // data.
        c.setAttribute(TableDataSource.KEY, form);
        return c;
    }
}
