/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;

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
}
