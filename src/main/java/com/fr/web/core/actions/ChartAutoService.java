/*
 * Registers the "chartauto" op as a service whose process method passes every request, with its
 * cmd value, to the shared action dispatcher, which chooses among this service's actions.
 */
package com.fr.web.core.actions;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表自动服务
 * 
 */
public class ChartAutoService implements Service {

    /**
     * Built once in the constructor and reused for every request.
     */
    private ActionCMD[] actions;

    public ChartAutoService() {
        actions = new ActionCMD[] {
                new ChartAutoCommand()
        };
    }

    public String actionOP() {
        return "chartauto";
    }

    public void process(HttpServletRequest req, HttpServletResponse res,String op, String cmd) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req,res,cmd,actions);
    }

}
