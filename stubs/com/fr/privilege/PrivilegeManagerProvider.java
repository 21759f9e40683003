/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;

import java.util.Set;

/**
 * The privilege settings of the server.
 */
public interface PrivilegeManagerProvider {

    /**
     * @return the user name of the root manager
     */
    String getRootManagerName();

    /**
     * @return the filter that decides on each request, null for none
     */
    PrivilegeFilter getPrivilegeFilter();

    /**
     * @return the password of the root manager
     */
    String getRootManagerPassword();

    /**
     * @return the names of the data connections the roles of the authentication may use
     */
    Set getConnectionNames(Authentication au);

    /**
     * @param isFS true for the roles of the platform
     * @return the names of the roles
     */
    String[] getAllRoles(boolean isFS);
}
