package com.fr.stable.fun.mark;

/**
 * An extension interface that keeps its methods: an extension tells the level it was written for
 * and where it stands among the extensions of the same interface.
 */
public interface Immutable {

    /**
     * @return the level of the interface the extension was written for
     */
    int currentAPILevel();

    /**
     * @return the extension's place among the others of its interface, -1 for none in particular
     */
    int layerIndex();
}
