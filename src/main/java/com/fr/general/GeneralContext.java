package com.fr.general;

import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of the environment and of the plug-ins.
 */
public class GeneralContext {

    private static final List<EnvChangedListener> ENV_LISTENERS = new ArrayList<EnvChangedListener>();
    private static final List<Object[]> PLUGIN_LISTENERS = new ArrayList<Object[]>();

    private GeneralContext() {
    }

    public static synchronized void addEnvChangedListener(EnvChangedListener listener) {
        ENV_LISTENERS.add(listener);
    }

    /**
     * Tells every listener that the environment changed.
     */
    public static void fireEnvChangeListener() {
        List<EnvChangedListener> listeners;
        synchronized (GeneralContext.class) {
            // The listeners are copied under the lock and called outside it, so a listener may add
            // listeners without a ConcurrentModificationException.
            listeners = new ArrayList<EnvChangedListener>(ENV_LISTENERS);
        }
        for (EnvChangedListener listener : listeners) {
            listener.envChanged();
        }
    }

    /**
     * Listens to the plug-ins the filter accepts for events of the type. No plug-in is installed,
     * so the plug-in host tells of none.
     */
    public static synchronized void listenPlugin(PluginEventType type, PluginEventListener listener, PluginFilter filter) {
        // Each entry holds the type, listener and filter, in that order.
        PLUGIN_LISTENERS.add(new Object[]{type, listener, filter});
    }

    /**
     * Listens to the plug-ins the filter accepts starting or stopping.
     */
    public static void listenPluginRunningChanged(PluginEventListener listener, PluginFilter filter) {
        // Registered once for each event type, so the listener hears of both.
        listenPlugin(PluginEventType.AfterRun, listener, filter);
        listenPlugin(PluginEventType.BeforeStop, listener, filter);
    }

    /**
     * @return the formats values are shown in where nothing else sets one
     */
    public static DefaultValues getDefaultValues() {
        return DefaultValues.getInstance();
    }
}
