package com.fr.base.mobile.utils;

import com.fr.general.ModuleContext;

/**
 * What the server offers to phones.
 */
public class MobileUtils {

    private MobileUtils() {
    }

    /**
     * @return true where a service answers op h5, the HTML5 page the mobile links open
     */
    public static boolean hasH5() {
        // A null service means no h5 module is present on this server.
        return ModuleContext.getService("h5") != null;
    }
}
