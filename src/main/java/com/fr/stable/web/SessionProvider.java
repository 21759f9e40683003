package com.fr.stable.web;

/**
 * A session a weblet opens on the server for what a user views, fills in or prints.
 */
public interface SessionProvider {

    /**
     * @return the id the session's requests name it by
     */
    String getSessionID();
}
