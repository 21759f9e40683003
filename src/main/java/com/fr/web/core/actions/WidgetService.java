/*
 * Handles the widget operation by passing the request's cmd, the session id and two receivers,
 * GetDataAction and WidgetCheckAction, to WebActionsDispatcher.
 */
package com.fr.web.core.actions;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控件服务, 未指定cmd时默认为getdata.
 */
public class WidgetService extends NoOPService {
    /**
     * Each service instance builds its own receiver array, which is the full set of commands this
     * service can hand to the dispatcher.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[] { new GetDataAction(), new WidgetCheckAction()};

    @Override
    public String actionOP() {
        return "widget";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        if (StringUtils.isEmpty(cmd)) {
            cmd = "getdata";
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers, cmd);
    }

}
