/*
 * Answers "fg_prt" by rendering the built-in template /com/fr/web/log/logprt.cpt as an embedded
 * reportlet with the "page" actor.
 */
package com.fr.web.core.actions;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 日志打印
 *
 */
public class PrintLogAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_prt";
    }

    /**
     * 执行系统事件的打印
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The template path is a classpath resource, and Collections.EMPTY_MAP means the reportlet
        // is run with no parameters.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet(
                "/com/fr/web/log/logprt.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
    }
}
