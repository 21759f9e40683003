/*
 * Stand-in for the maker's online directory of its download and help addresses, which this
 * server cannot reach: each kind is answered with the address its caller gives for it.
 */
package com.fr.general;

public class SiteCenter {

    private static final SiteCenter INSTANCE = new SiteCenter();

    public static SiteCenter getInstance() {
        return INSTANCE;
    }

    /**
     * @return the address of the kind: here always the one the caller gives
     */
    public String acquireUrlByKind(String kind, String defaultUrl) {
        return defaultUrl;
    }
}
