package com.fr.stable;

import com.fr.base.FRContext;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

/**
 * General helpers: paths, files, numbers, colors, joins and copies.
 */
public class StableUtils {

    private StableUtils() {
    }

    /**
     * Joins the path parts with single '/' between them.
     */
    public static String pathJoin(String... parts) {
        // Null and empty parts are skipped, backslashes become '/', and one '/' stands at each
        // joint: parts a\b, /c, null and d give "a/b/c/d". A leading '/' on the first part stays.
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            part = part.replace('\\', '/');
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            // Drops one leading '/' of a later part, so "a/" and "/b" give "a/b".
            sb.append(sb.length() > 0 && part.startsWith("/") ? part.substring(1) : part);
        }
        return sb.toString();
    }

    /**
     * @return the non-empty parts of the path between '/' or '\'
     */
    public static String[] pathSplit(String path) {
        // Null gives an empty array.
        if (path == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        // Runs of separators give no empty parts: "/a//b\c" gives a, b and c.
        for (String part : path.split("[/\\\\]")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Joins the elements' text with the separator between them.
     */
    public static String join(Object[] elements, String separator) {
        // A null array gives ""; a null collection in the overload below throws
        // NullPointerException.
        return elements == null ? "" : join(Arrays.asList(elements), separator);
    }

    public static String join(Collection elements, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object element : elements) {
            if (!first) {
                sb.append(separator);
            }
            // A null element is written as "null".
            sb.append(element);
            first = false;
        }
        return sb.toString();
    }

    /**
     * Replaces each element of the list by what the mapper makes of it.
     *
     * @return the list
     */
    public static List map(List list, Mapper mapper) {
        for (int i = 0; i < list.size(); i++) {
            // The list changes in place, so the mapper sees earlier elements already replaced; a
            // list that cannot be set throws.
            list.set(i, mapper.map(i, list.get(i), list));
        }
        return list;
    }

    /**
     * @return true where the text is a number
     */
    public static boolean isNumber(String text) {
        return string2Number(text) != null;
    }

    /**
     * @return the number the text holds (an Integer, Long or Double where it fits, else a
     * BigDecimal), null where it is no number
     */
    public static Number string2Number(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            // Whitespace around the number is allowed; text BigDecimal rejects, such as "NaN" or
            // "1,000", gives null.
            BigDecimal number = new BigDecimal(text.trim());
            // Whole numbers, with scale 0 or less so "1e3" too, come back as Integer 1000 where
            // they fit in an int, else as Long.
            if (number.scale() <= 0 && number.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0
                    && number.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0) {
                return Integer.valueOf(number.intValue());
            }
            if (number.scale() <= 0 && number.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0
                    && number.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0) {
                return Long.valueOf(number.longValue());
            }
            double d = number.doubleValue();
            // Keeps the Double only where it equals the decimal exactly, scale aside: "1.10" gives
            // 1.1, while more digits than a double holds stay a BigDecimal.
            return BigDecimal.valueOf(d).compareTo(number) == 0 ? (Number) Double.valueOf(d) : number;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return true where the text is a formula: it starts with '='
     */
    public static boolean canBeFormula(Object value) {
        // Leading whitespace is ignored; anything but a String is no formula.
        return value instanceof String && ((String) value).trim().startsWith("=");
    }

    /**
     * @return a deep copy of a serializable object, the object itself where it is not serializable
     */
    public static Object cloneObject(Object object) {
        if (object instanceof Serializable) {
            // Copies by Java serialization, so an object holding a field that cannot be serialized
            // throws instead of being copied.
            return SerializationUtils.clone((Serializable) object);
        }
        return object;
    }

    /**
     * @return true where the object is an instance of the class
     */
    public static boolean objectInstanceOf(Object object, Class clazz) {
        return clazz != null && clazz.isInstance(object);
    }

    /**
     * @return the class of that name
     */
    public static Class classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * @return the values both sorted arrays hold, in order
     */
    public static int[] intersectSortedIntArray(int[] a, int[] b) {
        // Both arrays must be sorted ascending. Equal values pair one to one: [1,1,2] and [1,1,3]
        // give [1,1]; [1,3,5,7] and [3,4,5] give [3,5].
        int[] result = new int[Math.min(a.length, b.length)];
        int i = 0, j = 0, n = 0;
        while (i < a.length && j < b.length) {
            if (a[i] < b[j]) {
                i++;
            } else if (a[i] > b[j]) {
                j++;
            } else {
                result[n++] = a[i];
                i++;
                j++;
            }
        }
        // The buffer is sized for the shorter array; only the n matches are kept.
        return Arrays.copyOf(result, n);
    }

    /**
     * @return the color as CSS, e.g. "rgb(255,0,0)"; "" for null
     */
    public static String javaColorToCSSColor(Color color) {
        return color == null ? "" : "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * @return the color as "#rrggbb"; "" for null
     */
    public static String javaColor2String(Color color) {
        // Lower-case hex with the alpha dropped: pure red gives "#ff0000".
        return color == null ? "" : String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * @return the color with its alpha as CSS, e.g. "rgba(255,0,0,0.5)"
     */
    public static String javaColor2JSColorWithAlpha(Color color) {
        // Alpha 0..255 becomes 0..1: 255 gives 1.0, 0 gives 0.0, 128 about 0.502.
        return color == null ? "" : "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
                + color.getAlpha() / 255.0 + ")";
    }

    /**
     * @return true where the program runs with the system property "debug" set to true
     */
    public static boolean isDebug() {
        // True only where the property is "true" in any case; unset gives false.
        return Boolean.getBoolean("debug");
    }

    /**
     * @return the whole stream as text in the encoding
     */
    public static String inputStream2String(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a non-empty buffer read never answers 0, so the loop ends only at the end of the
        // stream; the stream is not closed here.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(encoding);
    }

    /**
     * Makes the folder and its parents.
     *
     * @return true where the folder is there afterwards
     */
    public static boolean mkdirs(File dir) {
        // A plain file already at that path makes this false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Makes the file, and its folder, where it is not there.
     *
     * @return true where the file is there afterwards
     */
    public static boolean makesureFileExist(File file) {
        try {
            // A path with no parent folder goes straight to createNewFile; an IOException is
            // logged and answered with false.
            return file.exists() || (file.getParentFile() == null || mkdirs(file.getParentFile())) && file.createNewFile();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     *
     * @return true where nothing is left
     */
    public static boolean deleteFile(File file) {
        // listFiles gives null for a plain file, so only folders recurse; children go first so the
        // folder is empty when it is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Counts as done wherever the file is gone, also where it never existed.
        return file.delete() || !file.exists();
    }
}
