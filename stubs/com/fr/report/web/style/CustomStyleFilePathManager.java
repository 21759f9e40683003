/*
 * Stand-in for the plug-in host: the custom styles of the web pages come from style plug-ins; none
 * is installed here, so there are no custom style files.
 */
package com.fr.report.web.style;

/**
 * The scripts and style sheets of the custom style of the web pages, which the engine module adds
 * after its own: none, as no style plug-in is installed.
 */
public class CustomStyleFilePathManager {

    private static final CustomStyleFilePathManager INSTANCE = new CustomStyleFilePathManager();

    public static CustomStyleFilePathManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return no paths: no style plug-in gives scripts
     */
    public String[] getCustomStyleJSPath() {
        return new String[0];
    }

    /**
     * @return no paths: no style plug-in gives style sheets
     */
    public String[] getCustomStyleCSSPath() {
        return new String[0];
    }
}
