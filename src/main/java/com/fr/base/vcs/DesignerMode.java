package com.fr.base.vcs;

/**
 * The mode a template or form is viewed in from the designer, as the request's "mode" names it.
 */
public enum DesignerMode {

    /** Viewing what is saved: the template comes from the cache. */
    NORMAL,

    /** Viewing a version under version control: the template is read fresh, past the cache. */
    VCS;

    /**
     * @return true where the mode a request names is VCS
     */
    public static boolean isVcsMode(String mode) {
        // Case-sensitive: "vcs" or a null mode counts as not VCS.
        return VCS.name().equals(mode);
    }
}
