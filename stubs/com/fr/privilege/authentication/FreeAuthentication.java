/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

/**
 * The authentication of a user who gave no name: no roles.
 */
public class FreeAuthentication implements Authentication {
}
