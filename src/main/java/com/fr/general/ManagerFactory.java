package com.fr.general;

import com.fr.base.ConfigProvider;

/**
 * Holds the settings in force.
 */
public class ManagerFactory {

    private static ConfigProvider configProvider;

    private ManagerFactory() {
    }

    public static void registerConfigProvider(ConfigProvider provider) {
        // Replaces any provider set before.
        configProvider = provider;
    }

}
