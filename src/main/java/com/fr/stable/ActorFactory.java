package com.fr.stable;

import com.fr.report.stable.fun.Actor;
import com.fr.web.utils.WebUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The actors by the name a request gives them ("page", "write", ...); modules register theirs.
 */
public class ActorFactory {

    private static final Map<String, Actor> ACTORS = new ConcurrentHashMap<String, Actor>();

    static {
        // These are registered when the class is loaded. A module that later registers one of
        // these names replaces the actor.
        registerActor("page", new PageActor());
        registerActor("view", new ViewActor());
        registerActor("nopage", new NoPageActor());
    }

    private ActorFactory() {
    }

    /**
     * @return the actor of the name, null where none is registered
     */
    public static Actor getActor(String name) {
        // The null check comes first because ConcurrentHashMap.get throws NullPointerException for
        // a null key.
        return name == null ? null : ACTORS.get(name);
    }

    /**
     * @return the actor the request's op names where one is registered so, else the actor given
     * (that of the request's session)
     */
    public static Actor getActor(HttpServletRequest req, Actor actor) {
        // A missing op, or one that names no registered actor, falls back to the actor given.
        Actor named = getActor(WebUtils.getHTTPRequestParameter(req, "op"));
        return named == null ? actor : named;
    }

    public static void registerActor(String name, Actor actor) {
        // An actor put under a name already used replaces the earlier one. A null name or actor
        // throws NullPointerException.
        ACTORS.put(name, actor);
    }
}
