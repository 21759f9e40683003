package com.fr.web;

/**
 * The versions of the scripts and style sheets the pages link to, which the links carry so that
 * browsers fetch them again when they change instead of using their cached copies.
 */
public class ResourceHelper {

    /**
     * The files change only with a new start of the server (a new build): its start time.
     */
    private static final String START_VERSION = Long.toString(System.currentTimeMillis(), 36);

    private ResourceHelper() {
    }

    /**
     * Base 36 keeps the value short in the links. Both getters give the same value, so one restart
     * renews the script and style links together.
     */
    public static String getJsVersion() {
        return START_VERSION;
    }

    public static String getCssVersion() {
        return START_VERSION;
    }
}
