/*
 * Base for report previews: it builds the session object for a request and hands request handling
 * to ReportletDealWith. createSessionIDInfor asks the subclass for the workbook, picks an Actor
 * from the op parameters and merges cookie-derived user info into the parameter map. It then
 * resolves the role authority and builds a ReportSessionIDInfor, applying workflow parameters from
 * the process bridge afterwards.
 */
package com.fr.web.core;

import com.fr.file.DefaultClusterServerProcessor;
import com.fr.main.TemplateWorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.WebletException;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;
import com.fr.write.ProcessProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表预览的抽象类
 */
public abstract class Reportlet implements Weblet {
    /**
     * The caller's parameterMap is modified in place. Cookie user info is added before the
     * authority is resolved, so a fr_authority coming from the cookie also takes effect.
     */
    @Override
    public SessionProvider createSessionIDInfor(HttpServletRequest request, String sessionIDInfor,
                                                Map parameterMap) throws WebletException {
        TemplateWorkBook tpl = createReport(AbstractReportletRequest.getInstance(request));
        String tplName = WebUtils.getHTTPRequestParameter(request, "reportletTitle");
        String webName = WebUtils.getReportTitleFromRequest(request);
        //actor用于cpt的Op操作
        Actor actor = createActor(request);
        //权限
        ClusterServerProcessor clusterServerProcessor = (ClusterServerProcessor) ExtraClassManager.getInstance().getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
        parameterMap.putAll(clusterServerProcessor.getUseInfoParaByCookie(request));
        String authority = PrivilegeManager.getUserRoleString(request);
        //优先获取fr_authority的权限
        if (parameterMap.containsKey("fr_authority")){
            authority = PrivilegeManager.getUserRoleStringFromAutority(parameterMap.get("fr_authority"),
                    parameterMap.get("fr_userposition"));
        }
        RoleAuthentication auth = new RoleAuthentication(authority);
        String os = Browser.resolve(request).toString();
        ReportSessionIDInfor info = new ReportSessionIDInfor(sessionIDInfor, parameterMap, tpl, tplName, webName, actor, auth, os);

        applyWorkflowPara(request, info);

        return info;
    }

    /**
     * Workflow parameters are applied only when a process bridge is registered and returns a
     * non-empty map. The session info must already exist, because the mix is computed against it.
     */
    private void applyWorkflowPara(HttpServletRequest request, ReportSessionIDInfor info) {
        ProcessProvider processProvider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);
        if (processProvider != null) {
            Map processParam = processProvider.mixProcessParameters(request, new ReportRepositoryDeal(request, info));
            if (processParam != null && !processParam.isEmpty()) {
                info.applyParameter(processProvider.mixProcessParameters(request, new ReportRepositoryDeal(request, info)));
            }
        }
    }

    /**
     * 获得Actor.
     * 建议子类覆盖
     */
    protected Actor createActor(HttpServletRequest req) {
        // __bypagesize__=false gives "nopage" whatever op is. Otherwise op is used, or op_ when op
        // is getSessionID, or "page" when it is empty; for example op=getSessionID&op_=write gives
        // getActor("write").
        String op = WebUtils.getHTTPRequestParameter(req, "op");

        if ("getSessionID".equals(op)) {
            op = WebUtils.getHTTPRequestParameter(req, "op_");
        }

        if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
            return ActorFactory.getActor("nopage");
        }

        return ActorFactory.getActor(StringUtils.isNotEmpty(op) ? op : "page");
    }

    /**
     * 创建报表的时候需要知道请求的req.
     *
     * @param req Webservlet的请求
     * @return 返回创建的报表
     */
    public abstract TemplateWorkBook createReport(ReportletRequest req) throws WebletException;

    /**
     * Always reports that this weblet holds a session.
     */
    public boolean isSessionOccupy() {
        return true;
    }

    /**
     * Accepts and ignores the path.
     */
    public void setTplPath(String tplPath) {
    }

    /**
     * Accepts and ignores the map.
     */
    public void setParameterMap(Map parameterMap) {

    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithReportlet(req, res, this);
    }

}
