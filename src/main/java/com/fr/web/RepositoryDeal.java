package com.fr.web;

import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a request on a session of any kind, a form's as a report's.
 */
public class RepositoryDeal extends ReportRepositoryDeal {

    /**
     * Adds nothing to the report repository: a form's session is served by the same one as a
     * report's.
     */
    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        super(req, sessionIDInfor, resolution);
    }
}
