/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;

/**
 * The privilege filter the server asks on requests; the engine module registers it at the start.
 */
public class PrivilegeFilterRegister {

    private static PrivilegeFilter filter;

    private PrivilegeFilterRegister() {
    }

    public static void registPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        filter = privilegeFilter;
    }

    /**
     * @return the registered filter's vote on the request, null where none is registered
     */
    public static PrivilegeVote doPrivilegeFilter(HttpServletRequest req) {
        return filter == null ? null : filter.vote(req);
    }
}
