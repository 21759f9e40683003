/*
 * Tab style identified as "Card". It keeps only the inherited type id and overrides the preview
 * image, both tab colors and the pane background.
 */
package com.fr.general.cardtag;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.general.Background;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * 选项卡样式
 */
public class CardTemplateStyle extends AbstractTemplateStyle {

    public CardTemplateStyle() {
        super();
    }

    
    public String toString() {
        return Inter.getLocText("FR-Designer_Tab_Card_Style");
    }

    
    public String getStyle() {
        return "Card";
    }

    public String getPreview() {
        return "com/fr/general/cardtag/images/CardTab.png";
    }

    /**
     * Unlike the other styles in this package, the pane background is a GradientBackground between
     * two decoded colors instead of a solid ColorBackground. A new instance is built on each call.
     */
    public Background getDefaultBackground() {
        Color startColor = Color.decode("#6dbafc"); 
        Color endColor = Color.decode("#4598df"); 
        return new GradientBackground(startColor, endColor, 1);
    }
    
    public Background getTabDefaultBackground() {
        return ColorBackground.getInstance(Color.decode("#6abafc"));
    }

    
    public Background getSelectBackground() {
        return ColorBackground.getInstance(Color.decode("#fc6d6d"));
    }

}
