/*
 * Holds a print scale factor, default 1, set from a whole percentage, e.g. 150 becomes 1.5.
 */
package com.fr.base.print;

public class PrintSessionConfig {

    // 默认缩放比例 = 1
    private double scaleFactor = 1;
    private static final double PERCENT = 100.0;

    public double getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactorInPercent(int percent) {
        this.scaleFactor = ((double)percent) / PERCENT;
    }
}
