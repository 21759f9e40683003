/*
 * Maps a screen size to one of five preset sizes, each paired with a numeric value. getByDimension
 * picks the preset and falls back to p1440 when screen scaling is disabled in CustomConfigManager
 * or when no rule matches.
 */
package com.fr.general;

import com.fr.base.CustomConfigManager;

import java.awt.Dimension;

public enum  FRScreen {

    p1920(new Dimension(1920, 1080), 120),
    p1440(new Dimension(1440, 900), 100),
    p1366(new Dimension(1366, 768), 90),
    p1280(new Dimension(1280, 800), 85),
    p1024(new Dimension(1024, 768), 60);
    private Dimension d;
    private double value;



    FRScreen(Dimension d, double value) {
        this.d =  d;
        this.value = value;
    }

    public Dimension getDimension() {
       return d;
   }


   public Double getValue() {
        return value;
   }


    public static FRScreen getByDimension(Dimension dimension) {
        if (!CustomConfigManager.getInstance().isScreenScaleEnabled()) {
            return p1440;
        }
        // An exact width and height match wins; otherwise only the width decides. For example,
        // 800x600 gives p1024, 2560x1440 gives p1920, and 1920x1200 or 1600x900 gives p1440.
        for (FRScreen screen : FRScreen.values()) {
            if (screen.d.width == dimension.width && screen.d.height == dimension.height) {
                return screen;
            }
        }
        if (dimension.width < FRScreen.p1024.d.width) {
            return FRScreen.p1024;
        } else if (dimension.width > FRScreen.p1920.d.width) {
            return FRScreen.p1920;
        }

        return FRScreen.p1440;
    }

}
