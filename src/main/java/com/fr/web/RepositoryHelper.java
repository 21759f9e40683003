package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

/**
 * What a request's repository leads to on the server.
 */
public class RepositoryHelper {

    /**
     * Only static lookups, so it is never made.
     */
    private RepositoryHelper() {
    }

    /**
     * @return the session the request belongs to, null where none is open
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        // The session is found by the id the repository carries.
        return SessionDealWith.getSessionIDInfor(repo.getSessionID());
    }
}
