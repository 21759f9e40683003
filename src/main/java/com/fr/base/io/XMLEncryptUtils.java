package com.fr.base.io;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Key;
import com.fr.base.Utils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of templates with the key kept in the server settings (the ECP key).
 * An encrypted template is the marker {@link #HEADER}, a 16-byte IV, then the template's XML
 * encrypted with AES/CBC under the first 16 bytes of the SHA-256 of the key.
 */
public class XMLEncryptUtils {

    /**
     * Eight ASCII bytes, so the IV takes bytes 8 to 23 and the ciphertext starts at byte 24.
     */
    public static final String HEADER = "ECP-AES\n";

    private static final Key<String> ECP_KEY = new Key<String>("ECPKey");
    private static final int IV_LENGTH = 16;

    private XMLEncryptUtils() {
    }

    /**
     * @return the key of the settings, "" where none is set
     */
    public static String getKEY() {
        // The key is stored encoded in the settings. A null result is turned into "" so callers
        // need no null check.
        String key = CodeUtils.passwordDecode(ConfigManager.getInstance().getAttribute(ECP_KEY));
        return key == null ? StringUtils.EMPTY : key;
    }

    /**
     * Keeps the key in the settings and writes them; an empty key means none.
     */
    public static void setKEY(String key) throws Exception {
        ConfigManager manager = ConfigManager.getInstance();
        // The empty key is stored as it is, not encoded.
        manager.setAttribute(ECP_KEY, StringUtils.isEmpty(key) ? StringUtils.EMPTY : CodeUtils.passwordEncode(key));
        manager.writeResource();
    }

    /**
     * @return the reportlets folder of the current environment
     */
    public static File getReportletFolder() {
        return new File(FRContext.getCurrentEnv().getPath(), "reportlets");
    }

    /**
     * @return the plain content of the stream: an encrypted one decoded with the key of the settings
     */
    public static InputStream decodeInputStream(InputStream in) throws IOException {
        // The whole stream is buffered so its first bytes can be checked for the marker before any
        // is handed on.
        byte[] bytes = Utils.inputStream2Bytes(in);
        in.close();
        return new ByteArrayInputStream(isEncrypted(bytes) ? decode(bytes, getKEY()) : bytes);
    }

    /**
     * Decodes every encrypted file in the folder and its sub folders with the key of the settings;
     * a file that can't be decoded is logged and left as it is.
     */
    public static void decodeAllFile(File folder) {
        // listFiles gives null for a path that isn't a readable folder, which ends this branch
        // quietly.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                decodeAllFile(file);
                continue;
            }
            try {
                InputStream in = new FileInputStream(file);
                byte[] bytes;
                // The file is read fully and closed before FileOutputStream opens it, because that
                // constructor truncates the file.
                try {
                    bytes = Utils.inputStream2Bytes(in);
                } finally {
                    in.close();
                }
                if (isEncrypted(bytes)) {
                    byte[] plain = decode(bytes, getKEY());
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(plain);
                    } finally {
                        out.close();
                    }
                }
            } catch (Exception e) {
                FRContext.getLogger().error(file.getPath() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Needs the marker plus a full IV, at least 8 + 16 = 24 bytes. A shorter file is taken as
     * plain.
     */
    private static boolean isEncrypted(byte[] bytes) {
        byte[] header = HEADER.getBytes(StandardCharsets.US_ASCII);
        return bytes.length >= header.length + IV_LENGTH && Arrays.equals(Arrays.copyOf(bytes, header.length), header);
    }

    private static byte[] decode(byte[] bytes, String key) throws IOException {
        // The marker is ASCII, so its char count equals its byte count (8).
        int start = HEADER.length();
        try {
            // SHA-256 gives 32 bytes; only the first 16 are used, making an AES-128 key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"),
                    new IvParameterSpec(bytes, start, IV_LENGTH));
            // A wrong key or an empty ciphertext usually fails the padding check and ends up as
            // the IOException below.
            return cipher.doFinal(bytes, start + IV_LENGTH, bytes.length - start - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("The template can't be decoded with the key of the settings.", e);
        }
    }
}
