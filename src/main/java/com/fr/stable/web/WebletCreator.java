package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the weblet a request without an op asks for; each module registers its creators.
 */
public interface WebletCreator {

    /**
     * @return the weblet the request asks for, null where it asks for none this creator makes
     */
    Weblet createWeblet(HttpServletRequest req);
}
