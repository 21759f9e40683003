package com.fr.stable.fun;

/**
 * Scripts a plug-in puts into the place the page templates keep for them; registered under
 * "JavaScriptPlaceHolder".
 */
public interface JavaScriptPlaceHolder {

    /**
     * @return the HTML of the scripts, e.g. a script tag
     */
    String placeHolderContent();
}
