package com.fr.stable;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // trim strips every char up to ' ', so tabs and line breaks count as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String a, String b) {
        // Null equals only null.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String str, String part) {
        return str != null && part != null && str.contains(part);
    }

    /**
     * @return the trimmed string, null for null
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Joins the strings with the separator put between them.
     */
    public static String join(String separator, String[] strings) {
        StringBuilder sb = new StringBuilder();
        // A null array gives "".
        for (int i = 0; strings != null && i < strings.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(strings[i]);
        }
        return sb.toString();
    }

    /**
     * @return true where the text is written as an array: it starts with '[' and ends with ']'
     */
    public static boolean isArrayType(String text) {
        return text != null && text.startsWith("[") && text.endsWith("]");
    }

    /**
     * Reads an array of paths written as "[[a,b],[c]]" (or one path "[a,b]").
     *
     * @return one string array a path
     */
    public static String[][] stringToArray(String text) {
        // The text must be non-null and hold at least its two brackets; check it with isArrayType
        // first.
        String inner = text.trim();
        inner = inner.substring(1, inner.length() - 1).trim();
        List<String[]> paths = new ArrayList<String[]>();
        // "[a,b]" is one path; "[[a,b],[c]]" gives two, a,b and c; "[]" gives one path with no
        // items.
        if (!inner.startsWith("[")) {
            paths.add(splitItems(inner));
        } else {
            int start = inner.indexOf('[');
            while (start != -1) {
                // Each path runs to the next ']', so paths cannot nest.
                int end = inner.indexOf(']', start);
                paths.add(splitItems(inner.substring(start + 1, end)));
                start = inner.indexOf('[', end);
            }
        }
        return paths.toArray(new String[paths.size()][]);
    }

    private static String[] splitItems(String text) {
        if (text.trim().length() == 0) {
            return new String[0];
        }
        // Quotes do not guard commas: every comma splits an item.
        String[] items = text.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
            // Strips one pair of surrounding quotes; a lone quote char stays.
            if (items[i].length() > 1 && items[i].startsWith("\"") && items[i].endsWith("\"")) {
                items[i] = items[i].substring(1, items[i].length() - 1);
            }
        }
        return items;
    }
}
