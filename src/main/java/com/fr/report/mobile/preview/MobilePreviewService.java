/*
 * Serves requests whose op is mobile in one of two ways. A request that carries a cmd parameter is
 * handed to WebActionsDispatcher along with the four handlers held in actions, the QR code command
 * among them. Any other request renders the mobile preview page for the template named by the path
 * parameter. The page is filled from a template resource with the doctype, locale, resource
 * versions and the template name as its title, and use of the function is then recorded when a
 * function processor is installed.
 */
package com.fr.report.mobile.preview;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.web.ResourceHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.actions.LoadContentMobileCMD;
import com.fr.web.core.actions.MobileJsonAction;
import com.fr.web.core.actions.ReadByJsonAction;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器端的手机预览逻辑服务类
 */
public class MobilePreviewService implements Service {
    /**
     * These handler instances live as long as this service object and are reused for every
     * dispatched request.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new MobilePreviewAction(), new ReadByJsonAction(), new MobileJsonAction(), new LoadContentMobileCMD()
    };

    /**
     * PLUGIN_ID is a compile-time constant, so referring to it here, before its declaration, still
     * sees its value.
     */
    public static final FunctionProcessor FUNCTION = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return FunctionHelper.generateFunctionID(PLUGIN_ID);
        }

        @Override
        public String getLocaleKey() {
            return "FR-Engine_Mobile_Preview";
        }
    };

    private static final String PLUGIN_ID = "com.fr.report.mobile.preview";

    /**
     * 标识是当前服务的操作码
     * @return mobile, 在手机预览服务中，op有值的时候都是为mobile
     */
    @Override
    public String actionOP() {
        return "mobile";
    }

    /**
     *
     * 常用对外的两种功能
     * 1. 服务端的手机预览模式
     * 2. 手机端的预览逻辑
     * @param req    请求类
     * @param res    响应类
     * @param op         操作码
     * @param sessionID session唯一标识
     * @throws Exception 抛输出异常，到更高层次进行统一处理
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {

        if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "cmd"))) {
            // 处理cmd方式的请求, 对应二维码生成
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
            return;
        }
        // 获取报表的名称
        String reportName = parseTitleFromPath(WebUtils.getHTTPRequestParameter(req, "path"));
        // A path whose last segment does not end in .cpt or .frm yields an empty name, and the
        // request ends without writing a page.
        if (StringUtils.isEmpty(reportName)) {
            return;
        }

        // 输出手机预览页面
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("DOCTYPE", "<!DOCTYPE html>");
        config.put("__locale__", WebUtils.getLocale(req));
        config.put("jsVersion", ResourceHelper.getJsVersion());
        config.put("cssVersion", ResourceHelper.getCssVersion());
        config.put("report_title", reportName);
        WebUtils.writeOutTemplate("/com/fr/report/mobile/preview/web/mobilePage.html", res, config);
        // Use is recorded only after the page has been written, and only when a function processor
        // is present.
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        if (processor != null) {
            processor.recordFunction(FUNCTION);
        }
    }

    private String parseTitleFromPath(String reportPath) {
        // Takes the last path segment and, when it ends in .cpt or .frm, cuts it at the last
        // occurrence of character code 46; an empty split or any other ending gives the empty name
        // that makes process stop.
        String[] pathArray = StableUtils.pathSplit(reportPath);
        if (pathArray.length == 0) {
            return "";
        }
        String reportName = pathArray[pathArray.length - 1];
        if (reportName.endsWith(".cpt") || reportName.endsWith(".frm")) {
            int index = reportName.lastIndexOf(46);
            if (index != -1) {
                return reportName.substring(0, index);
            }
        }
        return "";
    }

}
