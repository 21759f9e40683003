/*
 * Serves the ecp_re_start page, choosing between two HTML templates depending on whether
 * XMLEncryptUtils currently holds a key.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpReStartAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "ecp_re_start";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        // With no key set, the ecp_encode template is written instead of ecp_re, and the early
        // return ensures only one template reaches the response.
        if(StringUtils.isEmpty(XMLEncryptUtils.getKEY())){
            WebUtils.writeOutTemplate("/com/fr/web/html/ecp_encode.html", res, new HashMap<>());
            return;
        }
        WebUtils.writeOutTemplate("/com/fr/web/html/ecp_re.html", res, new HashMap<>());
    }





}
