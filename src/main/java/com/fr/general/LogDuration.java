package com.fr.general;

/**
 * The span of work what is logged meanwhile belongs to: a session.
 */
public interface LogDuration {

    /**
     * @return the id of the session
     */
    String getSessionID();
}
