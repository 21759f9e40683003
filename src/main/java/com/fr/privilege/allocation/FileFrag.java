package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;

/**
 * A piece of the report files a role is allocated: one file, or a folder and what is in it,
 * by its path under reportlets.
 */
public class FileFrag {

    private String path;
    private boolean folder;

    public FileFrag(String path, boolean folder) {
        this.path = path;
        this.folder = folder;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean equals(Object o) {
        // A file and a folder of the same path are different pieces, so both can be allocated.
        return o instanceof FileFrag && ComparatorUtils.equals(path, ((FileFrag) o).path) && folder == ((FileFrag) o).folder;
    }

    public int hashCode() {
        // The folder flag takes the low bit, so a file and a folder of one path get different
        // hashes.
        return (path == null ? 0 : path.hashCode()) * 2 + (folder ? 1 : 0);
    }
}
