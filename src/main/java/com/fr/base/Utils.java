package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.stable.StableUtils;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.regex.Pattern;

/**
 * Helpers over values, text and streams.
 */
public class Utils extends GeneralUtils {

    /**
     * The name must follow "?" or "&", so it is matched only as a whole query parameter;
     * "xreportlet=" does not count.
     */
    private static final Pattern EMBEDDED_PARAMETER = Pattern.compile("[?&](reportlet|formlet)=");

    private Utils() {
    }

    /**
     * @return the value as the presentation paints it: where the cell shows its value as an
     * image, the image its bytes (or their Base64 text) hold; else, or where they hold none, the value
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, com.fr.data.PresentationType type) {
        // Only bytes or text can hold an image; other values, and values not shown as an image,
        // pass through unchanged.
        if (!showAsImage || !(value instanceof byte[] || value instanceof String)) {
            return value;
        }
        try {
            byte[] bytes = value instanceof byte[] ? (byte[]) value
                    : java.util.Base64.getMimeDecoder().decode(((String) value).replaceFirst("^data:[^,]*,", ""));
            java.awt.Image image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            // ImageIO gives null where no reader knows the bytes, and the value is kept then.
            return image == null ? value : image;
        } catch (IllegalArgumentException e) {
            return value;
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * @param nullIfNotNumber what a value that is no number gives: null where true, else 0
     * @return the number the value is or its text holds
     */
    public static Number objectToNumber(Object value, boolean nullIfNotNumber) {
        if (value instanceof Number) {
            return (Number) value;
        }
        Number number = value == null ? null : StableUtils.string2Number(objectToString(value));
        // Null, or text holding no number, gives 0 unless the caller asked for null.
        return number != null || nullIfNotNumber ? number : Integer.valueOf(0);
    }

    public static Number string2Number(String text) {
        return StableUtils.string2Number(text);
    }

    /**
     * @return the text with every occurrence of the old text (taken literally) replaced
     */
    public static String replaceAllString(String text, String oldText, String newText) {
        // An empty old text would match between every pair of characters, so the text is returned
        // unchanged.
        return oldText.length() == 0 ? text : text.replace(oldText, newText);
    }

    /**
     * @return true where the address carries the template it shows as a parameter (reportlet= or
     * formlet=)
     */
    public static boolean isEmbeddedParameter(String address) {
        return address != null && EMBEDDED_PARAMETER.matcher(address).find();
    }

    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until the end of the stream; neither stream is closed here.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * @return the bytes the stream gives to its end
     * @throws UncheckedIOException where it can't be read
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The stream is read to its end and left open; the caller closes it.
            copyBinaryTo(in, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * @return the font families reports can use: those of this machine
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
}
