/*
 * Stand-in for the sign-in and authorisation service: no user and no role is ever signed in here.
 */
package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.stable.script.CalculatorProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * The signed-in user's roles, for the privileges set on widgets and cells.
 */
public class PrivilegeManager {

    /**
     * The name of the server's root manager, the one user the log management answers.
     */
    public static final String ROOT_MANAGER_NAME = "admin";

    /**
     * The root manager's password, the one a designer signs in with.
     */
    public static final String ROOT_MANAGER_PASSWORD = "admin";

    private static final PrivilegeManagerProvider PROVIDER = new PrivilegeManagerProvider() {
        public String getRootManagerName() {
            return ROOT_MANAGER_NAME;
        }

        public PrivilegeFilter getPrivilegeFilter() {
            return null;
        }

        public String getRootManagerPassword() {
            return ROOT_MANAGER_PASSWORD;
        }

        public java.util.Set getConnectionNames(Authentication au) {
            return new java.util.HashSet();
        }

        public String[] getAllRoles(boolean isFS) {
            return new String[0];
        }
    };

    private PrivilegeManager() {
    }

    /**
     * @return the privilege settings of the server: the root manager, and no privilege filter
     */
    public static PrivilegeManagerProvider getProviderInstance() {
        return PROVIDER;
    }

    /**
     * @return no roles: nobody is signed in to the session the calculator works for
     */
    public static String[] getRoleFromCalculator(CalculatorProvider calculator) {
        return new String[0];
    }

    /**
     * @return the roles of the user signed in to the request: none, as an empty text
     */
    public static String getUserRoleString(HttpServletRequest req) {
        return "";
    }

    /**
     * @return the roles an "fr_authority" parameter names, with the user's position where given
     */
    public static String getUserRoleStringFromAutority(Object authority, Object position) {
        return authority == null ? "" : position == null ? authority.toString() : authority + "," + position;
    }
}
