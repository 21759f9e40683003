package com.fr.form.ui;

import com.fr.stable.xml.XMLable;

/**
 * A widget predefined on the server under a name, for templates to use by that name.
 */
public interface WidgetConfig extends XMLable {

    /**
     * @return the widget the config defines
     */
    Widget toWidget();
}
