package com.fr.base;

/**
 * The settings of the server that plug-ins may add to, as named lists of values.
 */
public interface ConfigProvider {

    /**
     * @return the first value kept under the key, null where there is none
     */
    String getFlexibleValue(String key);

    /**
     * @return the values kept under the key, null where there are none
     */
    String[] getFlexibleValues(String key);
}
