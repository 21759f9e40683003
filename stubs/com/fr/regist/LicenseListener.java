/*
 * Stand-in for the registration service: no licence is installed here and none can be.
 */
package com.fr.regist;

/**
 * Told when the licence changes.
 */
public interface LicenseListener {

    void onChange();
}
