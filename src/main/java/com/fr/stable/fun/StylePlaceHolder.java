package com.fr.stable.fun;

/**
 * Styles a plug-in puts into the place the page templates keep for them; registered under
 * "StylePlaceHolder".
 */
public interface StylePlaceHolder {

    /**
     * @return the HTML of the styles, e.g. a link or style tag
     */
    String placeHolderContent();
}
