package com.fr.stable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodings of text: for HTML, for URLs with non-ASCII text, and of passwords kept in settings.
 */
public class CodeUtils {

    private static final String PASSWORD_PREFIX = "___";

    private CodeUtils() {
    }

    /**
     * @return the text with the HTML special characters escaped and line breaks as &lt;br&gt;
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first, so the entities added after it aren't escaped again. Otherwise
        // "<" would become "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "<br>");
    }

    /**
     * Writes every character above ASCII as its hexadecimal code in brackets, e.g. "[4e2d]", so
     * that the text passes a URL unchanged.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // The brackets themselves are encoded too, so a literal "[" cannot be read as the
            // start of a code: "[" becomes "[5b]" and "é" becomes "[e9]". A character outside the
            // BMP is written as two codes.
            if (c > 127 || c == '[' || c == ']') {
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Encodes a password so that settings files don't hold it in plain text.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        // The prefix marks the text as encoded; passwordDecode depends on it.
        return PASSWORD_PREFIX + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the password {@link #passwordEncode} encoded; text it did not encode stays as it is
     */
    public static String passwordDecode(String encoded) {
        // A plain password that itself begins with "___" is taken as encoded. If what follows the
        // prefix is not Base64, the decoder throws IllegalArgumentException.
        if (encoded == null || !encoded.startsWith(PASSWORD_PREFIX)) {
            return encoded;
        }
        return new String(Base64.getDecoder().decode(encoded.substring(PASSWORD_PREFIX.length())), StandardCharsets.UTF_8);
    }
}
