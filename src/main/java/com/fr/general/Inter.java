package com.fr.general;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localised texts: a key is looked up in the locale files of the modules; a key that none holds
 * stands for itself.
 */
public class Inter {

    private static final List<String> LOCALE_FILES = new ArrayList<String>();

    private Inter() {
    }

    /**
     * Adds a locale file (the base name of a properties resource, e.g. "com/fr/general/locale/fr").
     */
    public static synchronized void addLocaleFile(String baseName) {
        // A file is added once, so it is not searched twice. Files are searched in the order they
        // were added, and the first that holds the key wins.
        if (!LOCALE_FILES.contains(baseName)) {
            LOCALE_FILES.add(baseName);
        }
    }

    /**
     * @return the text of the key in the current locale, the key itself where no locale file has it
     */
    public static synchronized String getLocText(String key) {
        for (String baseName : LOCALE_FILES) {
            try {
                // MissingResourceException comes both where the file is missing for the locale and
                // where it lacks the key; either way the next file is tried.
                return ResourceBundle.getBundle(baseName, com.fr.base.FRContext.getLocale()).getString(key);
            } catch (MissingResourceException e) {
                // the next file may hold it
            }
        }
        return key;
    }

    /**
     * @return the texts of the keys one after another
     */
    public static String getLocText(String[] keys) {
        return getLocText(keys, null);
    }

    /**
     * @return the texts of the keys, each followed by its suffix
     */
    public static String getLocText(String[] keys, String[] suffixes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(getLocText(keys[i]));
            // Keys past the last suffix get none, and extra suffixes are ignored.
            if (suffixes != null && i < suffixes.length) {
                sb.append(suffixes[i]);
            }
        }
        return sb.toString();
    }
}
