/*
 * Stand-in for the sign-in and authorisation service: its one user is the root manager of the
 * server settings, and no role is ever granted here.
 */
package com.fr.privilege;

import com.fr.base.ConfigManager;
import com.fr.base.Key;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.stable.CodeUtils;
import com.fr.stable.script.CalculatorProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * The signed-in user's roles, for the privileges set on widgets and cells.
 */
public class PrivilegeManager {

    private static final Key<String> ROOT_MANAGER_NAME = new Key<String>("RootManagerName");
    private static final Key<String> ROOT_MANAGER_PASSWORD = new Key<String>("RootManagerPassword");

    private static final PrivilegeManagerProvider PROVIDER = new PrivilegeManagerProvider() {
        /**
         * @return the name of the server's root manager in the server settings (config.xml), the
         * one user the log management answers and a designer signs in as
         */
        public String getRootManagerName() {
            return ConfigManager.getInstance().getAttribute(ROOT_MANAGER_NAME);
        }

        public PrivilegeFilter getPrivilegeFilter() {
            return null;
        }

        /**
         * @return the root manager's password in the server settings, encoded there as their other
         * passwords are
         */
        public String getRootManagerPassword() {
            return CodeUtils.passwordDecode(ConfigManager.getInstance().getAttribute(ROOT_MANAGER_PASSWORD));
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
