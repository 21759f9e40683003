package com.fr.stable;

/**
 * Common treatments of text the web pages carry.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * @return the text with the characters that could open a script in a page (&lt; &gt; " ')
     * escaped, null for null
     */
    public static String replaceScript4Xss(String text) {
        if (text == null) {
            return null;
        }
        // "&" is left as it is, so text that already holds entities keeps them unchanged.
        return text.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
