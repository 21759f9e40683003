package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.io.TemplateWorkBookIO;
import com.fr.report.module.CheckMultiLicThread;
import com.fr.stable.ProductConstants;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The licence and template key actions of op=reg through HTTP.
 */
public class LicenceActionsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void checkRegisterWithCallbackIsRefused() throws Exception {
        String answer = WebAppTestSupport.get("op=reg&cmd=check_register&callback=f");
        assertTrue(answer, answer.contains("does not allow the function PrintExport"));
    }

    @Test
    public void softLockFailsWithoutLicenceAndWritesNoFile() throws Exception {
        assertEquals("failure", WebAppTestSupport.get("op=reg&cmd=create_sl"));
        // Without a licence, create_sl answers "failure" and leaves no "System" folder under the
        // env home.
        assertFalse(new File(ProductConstants.getEnvHome(), "System").exists());
    }

    @Test
    public void helpAddressComesFromSettingsElseTheDefault() throws Exception {
        assertEquals(ProductConstants.HELP_URL, WebAppTestSupport.get("op=reg&cmd=get_help_website"));
        // A flexible value "help." plus the locale overrides the default address. It stays set for
        // the rest of the run.
        ConfigManager.getInstance().setFlexibleValue("help." + FRContext.getLocale(), "http://127.0.0.1/help/");
        assertEquals("http://127.0.0.1/help/", WebAppTestSupport.get("op=reg&cmd=get_help_website"));
    }

    @Test
    public void multiLicenceCheckEndedAtStart() {
        // The multi-licence check thread has ended by the time the tests run.
        assertFalse(CheckMultiLicThread.getInstance().isAlive());
    }

    @Test
    public void keyIsSetChangedAndTemplatesDecoded() throws Exception {
        // The start page says "Set" while no key exists and "Change" once one does.
        assertTrue(WebAppTestSupport.get("op=reg&cmd=ecp_re_start").contains("Set the template key"));
        // A space in the new key is refused. A key may only hold letters, digits and "_", up to 32
        // of them.
        assertEquals("{\"message\":\"A key is letters, digits and \\\"_\\\", at most 32.\"}",
                WebAppTestSupport.get("op=reg&cmd=ecp_re&old_key=&new_key=a%20b"));
        // old_key is empty because no key is set yet.
        assertEquals("{\"success\":true}", WebAppTestSupport.get("op=reg&cmd=ecp_re&old_key=&new_key=k1"));
        assertEquals("k1", XMLEncryptUtils.getKEY());
        String config = new String(Files.readAllBytes(WebAppTestSupport.webInf().resolve("resources/config.xml")), "UTF-8");
        // config.xml gains an ECPKey element but does not hold the key itself as plain text.
        assertTrue(config, config.contains("<ECPKey>") && !config.contains(">k1<"));
        assertTrue(WebAppTestSupport.get("op=reg&cmd=ecp_re_start").contains("Change the template key"));

        String wrong = "{\"errorMessage\":\"The template key is wrong.\"}";
        assertEquals(wrong, WebAppTestSupport.get("op=reg&cmd=ecp_error&old_key=wrong"));
        // The right key gives an empty errorMessage.
        assertEquals("{\"errorMessage\":\"\"}", WebAppTestSupport.get("op=reg&cmd=ecp_error&old_key=k1"));
        assertEquals("{\"message\":\"The template key is wrong.\"}", WebAppTestSupport.get("op=reg&cmd=ecp_re&old_key=wrong&new_key=k2"));
        // A new key equal to the current one is refused.
        assertEquals("{\"message\":\"The new key is the same as the current one.\"}",
                WebAppTestSupport.get("op=reg&cmd=ecp_re&old_key=k1&new_key=k1"));

        Path reportlets = WebAppTestSupport.webInf().resolve("reportlets");
        byte[] plain = Files.readAllBytes(reportlets.resolve("demo.cpt"));
        Path encrypted = reportlets.resolve("sub/encrypted.cpt");
        Files.createDirectories(encrypted.getParent());
        // The copy is written under sub/ and encrypted with k1, the key now set.
        Files.write(encrypted, encrypt(plain, "k1"));
        try {
            // an encrypted template opens, as the view reads it, while its key is set
            assertEquals(1, TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "sub/encrypted.cpt").getReportCount());
            // After the key changes from k1 to k2, the file holds the plain bytes.
            assertEquals("{\"success\":true}", WebAppTestSupport.get("op=reg&cmd=ecp_re&old_key=k1&new_key=k2"));
            assertArrayEquals(plain, Files.readAllBytes(encrypted));
            assertEquals("k2", XMLEncryptUtils.getKEY());

            Files.write(encrypted, encrypt(plain, "k2"));
            // "decode" as the new key decodes the templates rather than setting a key.
            assertEquals("{\"message\":\"Decoding the templates: done.\"}", WebAppTestSupport.get("op=reg&cmd=ecp_re&old_key=k2&new_key=decode"));
            assertArrayEquals(plain, Files.readAllBytes(encrypted));
            // the key is cleared after the answer is written: the next page tells it
            assertTrue(WebAppTestSupport.get("op=reg&cmd=ecp_re_start").contains("Set the template key"));
        } finally {
            // The file goes first, because the folder can only be deleted once it is empty.
            Files.delete(encrypted);
            Files.delete(encrypted.getParent());
        }
    }

    /**
     * The file is HEADER, then the IV, then AES/CBC of the plain bytes. The AES key is the first
     * 16 bytes of the SHA-256 of the key's UTF-8 bytes: "k1" gives a 32-byte digest, of which 16
     * bytes are used.
     */
    private static byte[] encrypt(byte[] plain, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(XMLEncryptUtils.HEADER.getBytes(StandardCharsets.US_ASCII));
        out.write(iv);
        out.write(cipher.doFinal(plain));
        return out.toByteArray();
    }
}
