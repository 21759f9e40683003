package com.fr.stable.web;

/**
 * The kind of device a request comes from, told by its User-Agent.
 */
public class Device {

    private static final String[] MOBILE_MARKS = {"Mobile", "Android", "iPhone", "iPad"};

    private final boolean mobile;

    public Device(String userAgent) {
        boolean found = false;
        // A null User-Agent skips the loop, so the device counts as not mobile.
        for (int i = 0; userAgent != null && i < MOBILE_MARKS.length; i++) {
            // Any one mark is enough. "iPad" and "Android" also cover tablets.
            found = found || userAgent.contains(MOBILE_MARKS[i]);
        }
        this.mobile = found;
    }

    /**
     * @return true for a phone or a tablet
     */
    public boolean isMobile() {
        return mobile;
    }
}
