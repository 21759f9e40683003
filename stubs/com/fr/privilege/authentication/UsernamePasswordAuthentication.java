/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege.authentication;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;

/**
 * A sign-in with a user name and password.
 */
public class UsernamePasswordAuthentication implements Authentication {

    private final String username;
    private final String password;

    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    /**
     * @return true where the user and password are those of the server's root manager, the one
     * user known here
     */
    public boolean doAuthentication() {
        return ComparatorUtils.equals(PrivilegeManager.getProviderInstance().getRootManagerName(), username)
                && ComparatorUtils.equals(PrivilegeManager.getProviderInstance().getRootManagerPassword(), password);
    }
}
