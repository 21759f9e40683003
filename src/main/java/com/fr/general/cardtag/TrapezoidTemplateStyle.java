/*
 * Tab style identified as "Trapezoid". It keeps only the inherited type id, and it overrides the
 * preview image and all three backgrounds: pane, unselected tab and selected tab.
 */
package com.fr.general.cardtag;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * 选项卡样式
 */
public class TrapezoidTemplateStyle extends AbstractTemplateStyle {

    public TrapezoidTemplateStyle() {
        super();
    }

    
    /**
     * Returns the localized style name from the FR-Designer_Tab_Trapezoid_Style key.
     */
    public String toString() {
        return Inter.getLocText("FR-Designer_Tab_Trapezoid_Style");
    }

    
    public String getStyle() {
        return "Trapezoid";
    }

    public String getPreview() {
        return "com/fr/general/cardtag/images/TrapezoidTab.png";
    }

    public Background getDefaultBackground() {
        return ColorBackground.getInstance(Color.decode("#E1EFFA"));
    }
    
    
    public Background getSelectBackground() {
        return ColorBackground.getInstance(Color.decode("#ffffff"));
    }

    
    public Background getTabDefaultBackground() {
    	return ColorBackground.getInstance(Color.decode("#62B3F0"));
    }
	

}
