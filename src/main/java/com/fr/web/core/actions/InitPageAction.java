/*
 * Handles pw_init_page: renders the preview page HTML for an existing report session. The template
 * context comes from the session's PreviewActor and then receives the locale and the script and
 * style snippets of registered placeholders. When AMD is supported, it also receives the rendered
 * module config and entry scripts. Finally the actor flushes the HTML.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.entity.AMDConstants;
import com.fr.report.ExtraReportClassManager;
import com.fr.stable.PreviewActor;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.StylePlaceHolder;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitPageAction extends ActionNoSessionCMD {

    /**
     * 执行Action.
     *
     * @param req        Http请求
     * @param res        Http响应
     * @param resultID   SessionID
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String resultID) throws Exception {
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(resultID);
        // An unknown session returns without writing anything.
        if (reportSessionIDInfor == null) {
            return;
        }
        PreviewActor previewActor = new PreviewActor(reportSessionIDInfor.getActor());
        Map context4Tpl = previewActor.createContext4Tpl(req, reportSessionIDInfor);

        // The session's fr_locale parameter wins; the request parameter, which may be null, is
        // used only when that one is empty.
        String localeStr = (String) reportSessionIDInfor.getParameterValue("fr_locale");
        if (StringUtils.isNotEmpty(localeStr)) {
            context4Tpl.put("__fr_locale__", localeStr);
        } else {
            context4Tpl.put("__fr_locale__", WebUtils.getHTTPRequestParameter(req, "fr_locale"));
        }


        String placeHolders = getJavaScriptPlaceHolders();
        // The key is added only when some placeholder produced text, so an empty concatenation
        // leaves PageScript unset.
        if(StringUtils.isNotEmpty(placeHolders)){
            context4Tpl.put("PageScript",placeHolders);
        }

        placeHolders = getStylePlaceHolders();
        if(StringUtils.isNotEmpty(placeHolders)){
            context4Tpl.put("PageStyle",placeHolders);
        }

        if(AMDConstants.isSupportAMD()){
            // mainConfig is put into the context before the entry template is rendered from that
            // same context, so the entry rendering already has it.
            context4Tpl.put("mainConfig",TemplateUtils.renderTemplate("/com/fr/web/main_config.js",context4Tpl));
            context4Tpl.put("entry",TemplateUtils.renderTemplate("/com/fr/web/core/tpl/page.entry.tpl",context4Tpl));
        }

        try {
            previewActor.flushHtml(req, res, context4Tpl, reportSessionIDInfor);

        } catch (IOException e) {
            // Only an IOException from flushing is logged; any other exception reaches the caller.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    /**
     * Joins the content of each registered JavaScriptPlaceHolder with no separator, in the set's
     * iteration order; no holders give an empty string.
     */
    private static String getJavaScriptPlaceHolders(){
        StringBuilder sb = new StringBuilder();
        Set<JavaScriptPlaceHolder> placeHolders = (Set) ExtraReportClassManager.getInstance().getArray("JavaScriptPlaceHolder");
        for(JavaScriptPlaceHolder holder:placeHolders){
            sb.append(holder.placeHolderContent());
        }
        return sb.toString();
    }
    /**
     * Works like getJavaScriptPlaceHolders, for the registered StylePlaceHolder set.
     */
    private static String getStylePlaceHolders(){
        StringBuilder sb = new StringBuilder();
        Set<StylePlaceHolder> placeHolders = (Set) ExtraReportClassManager.getInstance().getArray("StylePlaceHolder");
        for(StylePlaceHolder holder:placeHolders){
            sb.append(holder.placeHolderContent());
        }
        return sb.toString();
    }

    /**
     * 用于标识URL行为的字符串.
     * @return 用于标识URL行为的字符串.
     */
    public String getCMD() {
        return "pw_init_page";
    }

}
