/*
 * Stand-in for the sign-in and authorisation service (see PrivilegeManager).
 */
package com.fr.privilege;

import java.io.Serializable;

/**
 * Who a session was opened for.
 */
public interface Authentication extends Serializable {
}
