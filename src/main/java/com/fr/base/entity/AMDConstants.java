package com.fr.base.entity;

/**
 * Whether the web client loads its scripts as AMD modules.
 */
public class AMDConstants {

    /**
     * The configuration of the AMD modules, which only an AMD web client carries.
     */
    private static final String MAIN_CONFIG = "/com/fr/web/main_config.js";

    /**
     * Holds only a static check, so it is never made.
     */
    private AMDConstants() {
    }

    /**
     * @return true where the class path carries the AMD web client (its main configuration)
     */
    public static boolean isSupportAMD() {
        // The leading slash makes the name absolute on the class path, not relative to this
        // package.
        return AMDConstants.class.getResource(MAIN_CONFIG) != null;
    }
}
