package com.fr.file.filetree;

/**
 * Keeps the files whose names end with one of the suffixes, e.g. ".cpt", whatever their case.
 */
public class IOFileNodeFilter implements FileNodeFilter {

    private final String[] suffixes;

    public IOFileNodeFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    public boolean accept(FileNode node) {
        String name = node.getName().toLowerCase();
        for (String suffix : suffixes) {
            // Both sides are lowered, so "A.CPT" passes ".cpt". Folders are tested by name like
            // files, and an empty suffix list keeps nothing.
            if (name.endsWith(suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
