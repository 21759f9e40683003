/*
 * Base tab style that implements TemplateStyle with shared defaults: the "cardtaglayouts" type id,
 * a default preview image, and solid color backgrounds built from the three color constants.
 * Subclasses supply getStyle and override whichever preview and backgrounds they change.
 */
package com.fr.general.cardtag;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;

import java.awt.Color;

/**
 * 选项卡样式
 */
public abstract class AbstractTemplateStyle implements TemplateStyle {
    
    /**
     * Background for the selected tab, returned by getSelectBackground.
     */
    public static final Color CHOOSED_GRAL = new Color(222, 222, 222);
    
    /**
     * Background for an unselected tab; DEFAULT_TABPANE_BACKGROUND below backs the whole pane.
     */
    public static final Color DEFAULT_TAB_BACKGROUND = new Color(255, 255, 255);
    public static final Color DEFAULT_TABPANE_BACKGROUND = new Color(242, 242, 242);
    
    public static final String SPECIFIC_TEMPLATE_STYLE = "cardtaglayouts";
    
    
    public String getXType() {
        return SPECIFIC_TEMPLATE_STYLE;
    }

    
    public String getPreview() {
        return "com/fr/general/cardtag/images/defaultTab.png";
    }
    
    
    public Background getDefaultBackground() {
        return ColorBackground.getInstance(DEFAULT_TABPANE_BACKGROUND);
    }
    
    
    public Background getTabDefaultBackground() {
        return ColorBackground.getInstance(DEFAULT_TAB_BACKGROUND);
    }
    
    
    public Background getSelectBackground() {
        return ColorBackground.getInstance(CHOOSED_GRAL);
    }
}
