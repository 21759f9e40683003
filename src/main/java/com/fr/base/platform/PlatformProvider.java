package com.fr.base.platform;

import javax.servlet.http.HttpServletRequest;

/**
 * The platform (the portal reports are viewed from) as the engine sees it; it registers itself
 * under the mark "PlatformProvider".
 */
public interface PlatformProvider {

    /**
     * @return true where the request views a report from the platform's report entry
     */
    boolean isReportEntryRequest(HttpServletRequest req);
}
