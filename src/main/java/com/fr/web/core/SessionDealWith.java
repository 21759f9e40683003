package com.fr.web.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions open on the server, by id.
 */
public class SessionDealWith {

    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();

    private SessionDealWith() {
    }

    /**
     * @return the session of the id, null where none is open
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : SESSIONS.get(sessionID);
    }
}
