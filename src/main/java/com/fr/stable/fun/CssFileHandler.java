package com.fr.stable.fun;

/**
 * Gives the web client more style sheets; the engine module adds the paths of every handler to its
 * own style sheets.
 */
public interface CssFileHandler {

    /**
     * @return the class-path paths of the style sheets, e.g. "/com/fr/web/core/css/x.css"
     */
    String[] pathsForFiles();
}
