package com.fr.stable.bridge.container;

/**
 * A named bundle of web resource files (scripts or style sheets) that a module brings.
 */
public abstract class ResourceRegister {

    private final String name;

    public ResourceRegister(String name) {
        // StableFactory files bundles under this name, so two bundles of one name replace each
        // other.
        this.name = name;
    }

    /**
     * @return the bundle's name, e.g. "finereport.js"
     */
    public String getName() {
        return name;
    }

    /**
     * @return the class path resources of the bundle, in order
     */
    public abstract String[] filePaths();
}
