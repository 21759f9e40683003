package com.fr.form.ui;

import com.fr.base.IconManager;

import java.util.Iterator;

/**
 * The server's widget settings: the icons buttons may show and the predefined widgets.
 */
public interface WidgetManagerProvider {

    IconManager getIconManager();

    /**
     * @return the predefined widget of the name, null where there is none
     */
    WidgetConfig getWidgetConfig(String name);

    /**
     * @return the names of the predefined widgets
     */
    Iterator getWidgetConfigNameIterator();
}
