package com.fr.locale;

import com.fr.general.Inter;

/**
 * Gives the localised texts.
 */
public class InterProviderFactory {

    /**
     * The localised texts of the locale files the modules add.
     */
    public static class InterProvider {

        /**
         * @return the text of the key in the current locale, the key itself where none is found
         */
        public String getLocText(String key) {
            return Inter.getLocText(key);
        }
    }

    /**
     * One provider serves every caller. InterProvider has no fields, so sharing the same instance
     * is enough.
     */
    private static final InterProvider PROVIDER = new InterProvider();

    private InterProviderFactory() {
    }

    /**
     * This always returns the same instance, never null.
     */
    public static InterProvider getProvider() {
        return PROVIDER;
    }
}
