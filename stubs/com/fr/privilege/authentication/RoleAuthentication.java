/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

/**
 * A session opened for the roles of a text, as the privilege manager gives them.
 */
public class RoleAuthentication implements Authentication {

    private final String roles;

    public RoleAuthentication(String roles) {
        this.roles = roles;
    }

    public String toString() {
        return roles;
    }
}
