package com.fr.form.ui;

import com.fr.base.IconManager;

/**
 * The server's widget settings: the icons buttons may show and the predefined widgets.
 */
public interface WidgetManagerProvider {

    IconManager getIconManager();

    /**
     * @return the predefined widget of the name, null where there is none
     */
    WidgetConfig getWidgetConfig(String name);
}
