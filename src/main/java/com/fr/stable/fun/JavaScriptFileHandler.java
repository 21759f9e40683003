package com.fr.stable.fun;

/**
 * Gives the web client more scripts; the engine module adds the paths of every handler to its
 * own script bundle.
 */
public interface JavaScriptFileHandler {

    /**
     * @return the class-path paths of the scripts, e.g. "/com/fr/web/core/js/x.js"
     */
    String[] pathsForFiles();
}
