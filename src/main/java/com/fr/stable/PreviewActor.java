package com.fr.stable;

import com.fr.report.stable.fun.Actor;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the page of a session that is already made (viewed again or previewed): the actor
 * of the session makes the page's context and writes it.
 */
public class PreviewActor {

    /**
     * All work goes to this actor; where it is null every call throws NullPointerException.
     */
    private Actor actor;

    public PreviewActor(Actor actor) {
        // The actor is kept as given, so the page is made and written as that actor does it.
        this.actor = actor;
    }

    /**
     * @return the values the page template of the session is written with, as the actor makes them
     */
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return actor.createContext4Tpl(req, sessionIDInfor);
    }

    /**
     * Writes the page of the session with the values of the context, as the actor writes it.
     */
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> context,
                          ReportSessionIDInfor sessionIDInfor) throws IOException {
        actor.flushHtml(req, res, context, sessionIDInfor);
    }
}
