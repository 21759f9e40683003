/*
 * Handles the json command for mobile display. It throws RegistEditionException unless the license
 * supports mobile show; otherwise it passes the request parameter, request and response to the
 * shared JsonDispatcher.
 */
package com.fr.web.core.actions;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动展示的json请求, 需要移动展示的授权
 *
 */
public class MobileJsonAction extends ActionNoSessionCMD {

    /**
     * @param requestParameter 请求参数
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String requestParameter) throws Exception {
        if (!VT4FR.MobileShow.support()) {
            throw new RegistEditionException(VT4FR.MobileShow);
        }
        JsonDispatcher.getInstance().dispatch(requestParameter, req, res);
    }


    public String getCMD() {
        return "json";
    }
}
