package com.fr.web.core.actions;

import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The data service: the names of the server's data sets, the columns of one of them and the fonts
 * the reports may use. None of its cmds needs a session.
 */
public class DataAction extends NoSessionIDOPService {

    /**
     * Every cmd of this op must be listed here; the dispatcher is handed only these receivers.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new TableDataNameCMD(),
            new TableDataColumnCMD(),
            new AvailableFontsAction()
    };

    /**
     * The op name requests carry to reach this service; clients that send "fr_data" depend on it.
     */
    public String actionOP() {
        return "fr_data";
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, receivers);
    }
}
