package com.fr.web.core.reserve;

import com.fr.base.ConfigManager;
import com.fr.stable.web.Weblet;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A form viewed through a formlet: opens its session and writes the form page of it.
 */
public class FormletDealWith {

    private FormletDealWith() {
    }

    /**
     * Opens the formlet's session with the request's parameters and writes its page; where the
     * formlet made no session, nothing is written.
     */
    public static void dealWithFormlet(HttpServletRequest req, HttpServletResponse res, Weblet formlet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, formlet);
        // A null id, or one not kept, leaves the response unwritten.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }
        // The formlet's session must be a form session.
        FormSessionIDInfor infor = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        Map<String, Object> map = new HashMap<String, Object>();
        // The names are those the form page template fills in.
        map.put("charset", ConfigManager.getProviderInstance().getServerCharset());
        map.put("formlet_title", infor.getWebTitle());
        map.put("sessionID", sessionID);
        WebUtils.writeOutTemplate("/com/fr/web/core/form.html", res, map);
    }
}
