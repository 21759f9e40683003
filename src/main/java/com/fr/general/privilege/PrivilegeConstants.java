package com.fr.general.privilege;

/**
 * Names the privilege service and the engine share.
 */
public class PrivilegeConstants {

    /** The roles of a request nobody is signed in to: none. */
    public static final String ROLE_UNDEFINED = "";

    /**
     * Only holds constants and is never instantiated. The ROLE keys are plain objects, so they
     * match only by identity.
     */
    private PrivilegeConstants() {
    }

    /**
     * Roles.
     */
    public static final class ROLE {

        /** What a calculation asks its session for to get the authentication of the current user. */
        public static final Object CUR_ROLE = new Object();

        private ROLE() {
        }
    }
}
