package com.fr.stable.fun;

/**
 * A plug-in that collects the server's debug messages (the extension point "DebugLogProvider").
 */
public interface DebugLogProvider {

    /**
     * Takes one message a call.
     */
    void addLog(String log);
}
