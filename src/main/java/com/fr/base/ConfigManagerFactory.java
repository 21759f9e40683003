package com.fr.base;

/**
 * Gives the server settings (config.xml) of the current environment.
 */
public class ConfigManagerFactory {

    private ConfigManagerFactory() {
    }

    public static ConfigManager getProviderInstance() {
        // Nothing is kept here; each call asks ConfigManager.getInstance().
        return ConfigManager.getInstance();
    }
}
