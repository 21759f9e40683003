package com.fr.web;

import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WFitLayout;
import com.fr.form.ui.container.WLayout;

/**
 * Finds where a widget of a form is laid out, for showing or hiding it.
 */
public class FormCompVisibleUtils {

    private FormCompVisibleUtils() {
    }

    /**
     * @return the fit layout, the given one or one inside it, that holds the widget itself; null
     * where none does
     */
    public static WLayout findFitLayout(WFitLayout layout, Widget widget) {
        if (layout == null || widget == null) {
            return null;
        }
        for (int i = 0; i < layout.getWidgetCount(); i++) {
            Widget child = layout.getWidget(i);
            // Compared by identity, not by equals.
            if (child == widget) {
                return layout;
            }
            // Depth first, so the innermost holder is returned. Only fit layouts are searched
            // into, so a widget inside another kind of layout is not found.
            if (child instanceof WFitLayout) {
                WLayout found = findFitLayout((WFitLayout) child, widget);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
