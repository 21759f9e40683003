/*
 * Tab style identified as "Banner". It keeps the inherited type id and pane background, and it
 * overrides the preview image and the unselected and selected tab colors.
 */
package com.fr.general.cardtag;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * 选项卡样式
 */
public class BannerTemplateStyle extends AbstractTemplateStyle {

    public BannerTemplateStyle() {
        super();
    }

    
    /**
     * Returns the localized style name, looked up by the FR-Designer_Tab_Banner_Style key.
     */
    public String toString() {
        return Inter.getLocText("FR-Designer_Tab_Banner_Style");
    }

    
    public String getStyle() {
        return "Banner";
    }

    public String getPreview() {
        return "com/fr/general/cardtag/images/BannerTab.png";
    }

    public Background getTabDefaultBackground() {
        return ColorBackground.getInstance(Color.decode("#9fbad6"));
    }

    
    public Background getSelectBackground() {
        return ColorBackground.getInstance(Color.decode("#76a6d6"));
    }

}
