/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege.base;

/**
 * What a privilege filter decided on a request.
 */
public interface PrivilegeVote {

    boolean isPermitted();
}
