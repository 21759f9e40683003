/*
 * Tab style identified as "Pentagon". It keeps the inherited type id and pane background, and it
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
public class PentagonTemplateStyle extends AbstractTemplateStyle {

    public PentagonTemplateStyle() {
        super();
    }

    
    /**
     * Returns the localized style name from the FR-Designer_Tab_Pentagon_Style key.
     */
    public String toString() {
        return Inter.getLocText("FR-Designer_Tab_Pentagon_Style");
    }

    
    public String getStyle() {
        return "Pentagon";
    }

    public String getPreview() {
        return "com/fr/general/cardtag/images/PentagonTab.png";
    }

    public Background getTabDefaultBackground() {
    	return ColorBackground.getInstance(Color.decode("#4598df"));
    }

    
    public Background getSelectBackground() {
    	return ColorBackground.getInstance(Color.decode("#f6f6f6"));
    }

}
