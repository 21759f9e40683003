/*
 * Stand-in for the sign-in and authorisation service: no user and no role is ever signed in here.
 */
package com.fr.privilege;

import com.fr.stable.script.CalculatorProvider;

/**
 * The signed-in user's roles, for the privileges set on widgets and cells.
 */
public class PrivilegeManager {

    private PrivilegeManager() {
    }

    /**
     * @return no roles: nobody is signed in to the session the calculator works for
     */
    public static String[] getRoleFromCalculator(CalculatorProvider calculator) {
        return new String[0];
    }
}
