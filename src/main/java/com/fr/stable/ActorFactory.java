package com.fr.stable;

import com.fr.report.stable.fun.Actor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The actors by the name a request gives them ("page", "write", ...); modules register theirs.
 */
public class ActorFactory {

    private static final Map<String, Actor> ACTORS = new ConcurrentHashMap<String, Actor>();

    static {
        registerActor("page", new PageActor());
    }

    private ActorFactory() {
    }

    /**
     * @return the actor of the name, null where none is registered
     */
    public static Actor getActor(String name) {
        return name == null ? null : ACTORS.get(name);
    }

    public static void registerActor(String name, Actor actor) {
        ACTORS.put(name, actor);
    }
}
