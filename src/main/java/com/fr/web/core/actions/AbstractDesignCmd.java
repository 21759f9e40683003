package com.fr.web.core.actions;

import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManagerProvider;

import java.util.HashSet;

/**
 * Base of the design commands that answer what a user's roles may use.
 */
public abstract class AbstractDesignCmd extends UserActionCMD {

    /**
     * @return the names of the data connections the roles of the authentication may use
     */
    protected HashSet collectConnectionNames(PrivilegeManagerProvider manager, Authentication au) {
        // The copy holds each name once, and the caller may change it without touching what the
        // manager returned.
        return new HashSet(manager.getConnectionNames(au));
    }
}
