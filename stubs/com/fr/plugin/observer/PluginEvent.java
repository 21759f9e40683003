/*
 * Stand-in for the plug-in host: no plug-ins are installed here, so nothing is ever contributed.
 */
package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;

/**
 * A plug-in that started or stopped.
 */
public class PluginEvent {

    private final PluginEventType type;
    private final PluginContext context;

    public PluginEvent(PluginEventType type, PluginContext context) {
        this.type = type;
        this.context = context;
    }

    public PluginEventType getType() {
        return type;
    }

    public PluginContext getContext() {
        return context;
    }
}
