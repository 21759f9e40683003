package com.fr.base.entity;

import com.fr.base.Key;

/**
 * The keys of the sign-in accounts kept in the settings.
 */
public class LoginTypeKey {

    /** The forum account, kept under the tag "bbs". */
    public static final Key<BBSAttr> LOGIN_TYPE_BBS = new Key<BBSAttr>("bbs");

    /**
     * Holds only constants, so the constructor is private.
     */
    private LoginTypeKey() {
    }
}
