/*
 * Stand-in for the registration service: no licence is installed here and none can be.
 */
package com.fr.regist;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the licence in force, which is always none, and tells its listeners when it is read again.
 */
public class FRCoreContext {

    private static final FRLicense LICENSE = new FRLicense();
    private static final List<LicenseListener> LISTENERS = new ArrayList<LicenseListener>();

    private FRCoreContext() {
    }

    public static FRLicense getLicense() {
        return LICENSE;
    }

    /**
     * @return "": no licence names any item
     */
    public static String getLicenceString(LicenseItem item) {
        return "";
    }

    /**
     * @return null: no soft lock can be made without a licence
     */
    public static String getSoftLockContent(String content) {
        return null;
    }

    public static synchronized void listenLicense(LicenseListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Reads the licence again (still none) and tells the listeners.
     */
    public static void refresh() {
        List<LicenseListener> listeners;
        synchronized (FRCoreContext.class) {
            listeners = new ArrayList<LicenseListener>(LISTENERS);
        }
        for (LicenseListener listener : listeners) {
            listener.onChange();
        }
    }

    /**
     * Stops the licence: there is none running.
     */
    public static void stopLicense() {
        refresh();
    }
}
