package com.fr.stable.fun;

import com.fr.stable.web.Repository;

/**
 * Lets a plug-in show widgets as other client widgets, e.g. the flat style of a widget.
 */
public interface WidgetSwitcher {

    /**
     * @return the client type to show a widget of the type as, for the request
     */
    String toNewMarkType(String xtype, Repository repo);
}
