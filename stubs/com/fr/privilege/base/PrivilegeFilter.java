/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether a request may go on.
 */
public interface PrivilegeFilter {

    PrivilegeVote vote(HttpServletRequest req);
}
