/*
 * Designer command "design_get_sp_parameters" that returns the declared parameters of a stored
 * procedure as XML. The connection name, procedure name and default value come from the request.
 * The current environment supplies the parameter array, which DavXMLUtils writes straight to the
 * response body.
 */
package com.fr.web.core.actions;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.dav.DavXMLUtils;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到存储过程参数
 *
 */
public class StoreProcedureParametersAction extends UserActionCMD {

    public StoreProcedureParametersAction() {
    }

    /**
     * 解析存储过程参数命令
     *
     * @return 字符串
     */
    @Override
    public String getCMD() {
        return "design_get_sp_parameters";
    }


    /**
     * 用户命令行使用
     *
     * @param req         请求
     * @param res         响应
     * @param userEnv     当前用户
     * @param refresh     附加对象
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv, Object refresh) throws Exception {
        // The environment is taken from FRContext rather than from the userEnv argument.
        Env env = FRContext.getCurrentEnv();
        String name = WebUtils.getHTTPRequestParameter(req, "__name__");
        String defaultValue = WebUtils.getHTTPRequestParameter(req, "__default_value__");
        StoreProcedureParameter[] ppd = env.getStoreProcedureDeclarationParameters(
                WebUtils.getHTTPRequestParameter(req, "connectionName"), name, defaultValue);
        // The reply is raw XML written to the binary output stream, which is flushed and closed
        // here.
        OutputStream ops = res.getOutputStream();
        DavXMLUtils.writeXMLFileParameters(ppd, ops);
        ops.flush();
        ops.close();
    }
}
