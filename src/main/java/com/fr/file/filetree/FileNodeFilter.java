package com.fr.file.filetree;

/**
 * Tells which file nodes to keep.
 */
public interface FileNodeFilter {

    /**
     * True keeps the node; false drops it.
     */
    boolean accept(FileNode node);
}
