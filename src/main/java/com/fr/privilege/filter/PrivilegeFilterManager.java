package com.fr.privilege.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the privilege filter lets through although it denied a request: the keys of pages a
 * denied request may still preview remotely (an embedded page's check token, or the key a
 * client asked for), with their values.
 */
public class PrivilegeFilterManager {

    /**
     * The map is concurrent because requests on many threads read and write it, and every request
     * shares it.
     */
    public static final Map<String, String> remoteWebPreview = new ConcurrentHashMap<String, String>();

    private PrivilegeFilterManager() {
    }
}
