package com.fr.file;

import java.io.File;

/**
 * Where the server keeps the files it makes for a while, such as the Excel file of a checked book
 * with its wrong cells marked: a folder in the system's temporary folder.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getProviderInstance() {
        return INSTANCE;
    }

    /**
     * @return the folder of the files kept for a while; made by whoever writes in it
     */
    public File getCacheDirectory() {
        // The same path on every call, under java.io.tmpdir as it is at call time. The folder is
        // not created here, so it may not exist yet.
        return new File(System.getProperty("java.io.tmpdir"), "fr-cache");
    }
}
