package com.fr.file.filetree;

/**
 * A file or folder of the environment, known by its path in the environment.
 */
public class FileNode {

    /**
     * The path and the kind are fixed; only the lock and the user change.
     */
    private final String envPath;
    private final boolean directory;
    private String lock;
    private String userID;

    /**
     * @param envPath   the path in the environment, with "/" between names, e.g. "reportlets/demo.cpt"
     * @param directory true for a folder
     */
    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    public String getEnvPath() {
        return envPath;
    }

    /**
     * @return the last name of the path
     */
    public String getName() {
        // "reportlets/demo.cpt" gives "demo.cpt"; a path without "/" is its own name.
        return envPath.substring(envPath.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * @return the id of the designer who locked the file, null where it is not locked
     */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * @return the id of the designer the file is listed for
     */
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
