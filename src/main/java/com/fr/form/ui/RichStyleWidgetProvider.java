package com.fr.form.ui;

import com.fr.general.Background;

/**
 * A widget drawn with a style of its own: a border, a background and a margin.
 */
public interface RichStyleWidgetProvider {

    LayoutBorderStyle getBorderStyle();

    Background getBackground();

    /**
     * PaddingMargin.need takes a null margin as one that needs nothing sent.
     */
    PaddingMargin getMargin();
}
