package com.fr.web.core.actions;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service of the view of a session: the page of a session made before, the widgets of a form
 * worked out again, shown or hidden, and the sort of a column of its view.
 */
public class ViewAction extends NoOPService {

    /**
     * Each receiver answers its own cmd; a view cmd missing from this list is answered as unknown.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new InitPageAction(), new RecalculateWidgetTitleAction(), new VisibleConfigAction(),
            new ViewSortAction()
    };

    public String actionOP() {
        return "fr_view";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
    }
}
