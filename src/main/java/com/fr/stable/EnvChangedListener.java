package com.fr.stable;

/**
 * Told each time the current environment changes.
 */
public interface EnvChangedListener {

    /**
     * No argument is given; a listener reads the current environment itself.
     */
    void envChanged();
}
