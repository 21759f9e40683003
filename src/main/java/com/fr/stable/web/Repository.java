package com.fr.stable.web;

/**
 * What the writers of a web answer know of the request: the browser, the session, the resolution.
 */
public interface Repository {

    Browser getBrowser();
}
