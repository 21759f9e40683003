/*
 * Default tab style. Unlike its siblings, it overrides the type id to "cardtaglayout" and the
 * style to "default". It replaces only the pane background, using TITLE_COLOR, and keeps the
 * inherited preview and tab backgrounds.
 */
package com.fr.general.cardtag;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * 选项卡样式
 */
public class DefaultTemplateStyle extends AbstractTemplateStyle {


    private static final Color TITLE_COLOR = new Color(0x33, 0x84, 0xf0);
    
    /**
     * This differs from the parent's "cardtaglayouts" by one letter, so the default style reports
     * a separate type id.
     */
    public static final String DEFAULT_TEMPLATE_TYPE = "cardtaglayout";
    public static final String DEFAULT_TEMPLATE_STYLE = "default";
 

    public DefaultTemplateStyle() {
        super();
    }

    
    public String toString() {
        return Inter.getLocText("FR-Designer_DEFAULT");
    }

    
    public String getXType() {
        return DEFAULT_TEMPLATE_TYPE;
    }

    
    public String getStyle() {
        return DEFAULT_TEMPLATE_STYLE;
    }

    public Background getDefaultBackground() {
        return ColorBackground.getInstance(TITLE_COLOR);
    }

}
