/*
 * Answers the get_help_website command with the help site URL for the current locale, as plain
 * text. The URL is looked up from the site center under the key "help." plus the locale, and
 * ProductConstants.HELP_URL is the fallback.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.SiteCenter;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetHelpWebsiteCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "get_help_website";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        try {
            String url = SiteCenter.getInstance().acquireUrlByKind("help." + FRContext.getLocale(), ProductConstants.HELP_URL);
            PrintWriter out = WebUtils.createPrintWriter(res);
            // If the lookup returns null, the reply is the text "null".
            out.write(url + "");
            out.flush();
            out.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

}
