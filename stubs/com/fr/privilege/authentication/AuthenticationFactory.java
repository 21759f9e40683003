/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the authentication a session is opened for.
 */
public class AuthenticationFactory {

    private AuthenticationFactory() {
    }

    /**
     * @return the authentication of a plain view of the request: the roles the privilege manager
     * gives the request
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        return new RoleAuthentication(PrivilegeManager.getUserRoleString(req));
    }
}
