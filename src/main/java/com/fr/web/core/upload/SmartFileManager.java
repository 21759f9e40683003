package com.fr.web.core.upload;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the files uploaded to the server in temporary files, each by the key it came with (the
 * session id of its page), until it is removed.
 */
public class SmartFileManager {

    private static final SmartFileManager INSTANCE = new SmartFileManager();

    private final Map<String, File> files = new ConcurrentHashMap<String, File>();

    private SmartFileManager() {
    }

    public static SmartFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the bytes as the file of the key, in place of the one it had.
     */
    public void addFile(String key, byte[] bytes) throws IOException {
        // The new file is written before the old one is removed, so a failing write leaves the old
        // file of the key in place.
        File file = File.createTempFile("upload", ".tmp");
        Files.write(file.toPath(), bytes);
        removeFile(key);
        files.put(key, file);
    }

    /**
     * @return the file of the key, null where there is none
     */
    public File getFile(String key) {
        // ConcurrentHashMap takes no null key, so a null key answers null here.
        return key == null ? null : files.get(key);
    }

    /**
     * Removes the file of the key, and deletes it.
     */
    public void removeFile(String key) {
        // A null key removes nothing.
        File file = key == null ? null : files.remove(key);
        if (file != null) {
            file.delete();
        }
    }
}
