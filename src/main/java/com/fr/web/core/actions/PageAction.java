package com.fr.web.core.actions;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the pages of a session: the content of a page.
 */
public class PageAction extends NoOPService {

    /**
     * The page content writer is the only cmd this op answers.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            ReportPageHtmlWriter.getInstance()
    };

    public String actionOP() {
        return "fr_page";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
    }
}
