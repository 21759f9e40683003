package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The roles of the authority control, each with the files it is allocated, as read from the
 * store by {@link AuthorityRoleDAOManager}; changes to it are written back at its end.
 */
public class AuthorityControlFilter {

    /**
     * role name -> the role and its allocation
     */
    final Map<String, AuthorityAllocation> roles = new LinkedHashMap<String, AuthorityAllocation>();
    /**
     * This is true where the filter was taken for changing; it then holds the edit lock until
     * doEnd.
     */
    final boolean edit;

    AuthorityControlFilter(boolean edit) {
        this.edit = edit;
    }
}
