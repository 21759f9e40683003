/*
 * Stand-in for the password editor of the web client: the browser's script (not part of this
 * server) encrypts what the reader types in a password cell, by a scheme this program defines
 * nowhere, so a submitted password can't be decrypted here and none is made into this value.
 */
package com.fr.general;

/**
 * The input of a password cell as the page submits it: encrypted.
 */
public class Decrypt {

    private final String originalPassword;
    private final String pwd;

    public Decrypt(String originalPassword, String pwd) {
        this.originalPassword = originalPassword;
        this.pwd = pwd;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * Refuses: the scheme of the client's encryption is not known to this server.
     */
    public static String decrypt(String originalPassword, String pwd) {
        throw new UnsupportedOperationException("The password editor's encryption is the web client's; this server can't decrypt it.");
    }
}
