package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.general.Inter;
import com.fr.regist.FRCoreContext;
import com.fr.regist.FRLicense;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sessions open on the server, by id. A session not used for the server's session dead time
 * (config.xml) is closed; the server looks for such sessions once each session check time.
 */
public class SessionDealWith {

    /**
     * Request threads open, look up and close sessions at the same time. The sweep iterates this
     * map while others put and remove, which ConcurrentHashMap allows without
     * ConcurrentModificationException.
     */
    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();
    /**
     * Starts at class load, so the first sweep can come no sooner than one check time after that.
     */
    private static long lastCheck = System.currentTimeMillis();

    private SessionDealWith() {
    }

    /**
     * Makes the weblet's session for the request, with the request's parameters, and opens it.
     *
     * @return the id of the new session, null where the weblet made none
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // Timed-out sessions are swept only when a new session is opened, and at most once per
        // session check time.
        closeTimedOutSessions();
        SessionIDInfor infor = (SessionIDInfor) weblet.createSessionIDInfor(req, req.getRemoteAddr(),
                WebUtils.parameters4SessionIDInfor(req));
        // A null session from the weblet is not stored, so no id exists for it.
        return infor == null ? null : addSession(infor);
    }

    /**
     * Opens a session made for a request, as {@link #generateSessionID} does.
     *
     * @return the id of the session
     */
    public static String addSession(SessionIDInfor infor) {
        String sessionID = infor.getSessionID();
        // The id is a random UUID the session made itself, so a put replaces only the same session
        // put again.
        SESSIONS.put(sessionID, infor);
        return sessionID;
    }

    /**
     * @return true where the session of the id is open
     */
    public static boolean hasSessionID(String sessionID) {
        return getSessionIDInfor(sessionID) != null;
    }

    /**
     * @return the session of the id, which counts as a use of it; null where none is open or it
     * timed out
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        SessionIDInfor infor = sessionID == null ? null : SESSIONS.get(sessionID);
        if (infor == null) {
            return null;
        }
        // A timed-out session is closed the moment it is asked for, even if no sweep has reached
        // it yet.
        if (infor.isTimeout()) {
            closeSession(sessionID);
            return null;
        }
        infor.updateTime();
        return infor;
    }

    /**
     * Keeps the session open: its time is that of now.
     */
    public static void updateSessionID(String sessionID) {
        SessionIDInfor infor = sessionID == null ? null : SESSIONS.get(sessionID);
        if (infor != null) {
            infor.updateTime();
        }
    }

    /**
     * Closes the session of the id and lets go of what it holds.
     */
    public static void closeSession(String sessionID) {
        if (sessionID == null) {
            return;
        }
        SessionIDInfor infor = SESSIONS.remove(sessionID);
        if (infor != null) {
            infor.release();
        }
    }

    /**
     * Writes after a page the notice that the server is not registered, where no licence is
     * installed (none on trial or temporary either); nothing where one is.
     */
    public static void writeRegistrationDiv(HttpServletRequest req, PrintWriter writer) {
        Tag notice = createRegistrationTag();
        if (notice != null) {
            notice.writeHtml(writer);
        }
    }

    /**
     * @return the notice that the server is not registered, null where it is (or on trial)
     */
    public static Tag createRegistrationTag() {
        FRLicense license = FRCoreContext.getLicense();
        // Any one of the three counts as registered, and then no notice is written.
        if (license.getJSONObject() != null || license.isOnTrial() || license.isTemp()) {
            return null;
        }
        return new Tag("div").cls("fr-core-registration").sub(Inter.getLocText("FR-Engine_Not_Registered"));
    }

    /**
     * Synchronized, so only one thread sweeps and moves lastCheck at a time.
     */
    private static synchronized void closeTimedOutSessions() {
        // For example, with a check time of 60000 ms, every call within a minute of the last sweep
        // returns at once.
        if (System.currentTimeMillis() - lastCheck < ConfigManager.getInstance().getSessionDeadCheckTime()) {
            return;
        }
        lastCheck = System.currentTimeMillis();
        for (Map.Entry<String, SessionIDInfor> entry : SESSIONS.entrySet()) {
            if (entry.getValue().isTimeout()) {
                // Removing while iterating is allowed by the concurrent map. A session that is
                // computing is never closed here, because isTimeout is false while it is
                // EXECUTING.
                closeSession(entry.getKey());
            }
        }
    }
}
