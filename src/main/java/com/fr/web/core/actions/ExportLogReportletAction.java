/*
 * Exports the system log through a built-in log template. On the "fg_exp" command it wraps a
 * classpath template as an embedded reportlet, run by the "page" actor with no parameters, and
 * hands it to the shared reportlet handler, which writes the response.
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
 * 系统日志导出时的action
 * 以分页方式执行内置的日志模板logexp.cpt
 * 
 */
public class ExportLogReportletAction extends ActionNoSessionCMD{
    /**
     *  模板的cmd
     * @return 返回该action的CMD
     */
    @Override
    public String getCMD() {
        return "fg_exp";
    }

    /**
     * 操作CMD
     *
     * @param req         请求
     * @param res         响应
     * @throws Exception  模板合法性校验或者写流过程出错则抛出异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req,res,ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexp.cpt",ActorFactory.getActor("page"),Collections.EMPTY_MAP));
    }
}
