package com.fr.base;

/**
 * The environment the program works in: the folder that holds the templates and the settings.
 */
public interface Env {

    /**
     * @return the environment's folder
     */
    String getPath();
}
