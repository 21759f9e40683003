package com.fr.utils;

import com.fr.stable.script.NodeStrTransfer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The functions whose calls are written as other formula text ({@link NodeStrTransfer}) when a
 * formula's text is rewritten.
 */
public class FunctionStrTransferRegistry {

    private static final FunctionStrTransferRegistry INSTANCE = new FunctionStrTransferRegistry();

    /**
     * Copy-on-write, so contains runs without locking while a registration may happen alongside
     * it. A class registered twice is kept once.
     */
    private final Set<Class> classes = new CopyOnWriteArraySet<Class>();

    private FunctionStrTransferRegistry() {
    }

    public static FunctionStrTransferRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * @return this registry, so that registrations chain
     */
    public FunctionStrTransferRegistry register(Class<? extends NodeStrTransfer> clazz) {
        classes.add(clazz);
        return this;
    }

    public boolean contains(Class clazz) {
        // Matches the exact class only; a subclass of a registered class is not contained.
        return classes.contains(clazz);
    }
}
