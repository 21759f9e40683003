package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Helpers for what cells show.
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * @return an image of the size in pixels, transparent but for the value painted in the style
     */
    public static BufferedImage value2Image(Object value, int resolution, Style style, int width, int height) {
        // BufferedImage rejects a width or height below 1, so a zero-size cell still gets a
        // one-pixel image.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        Style.paintContent(g2d, value, style, width, height, resolution);
        g2d.dispose();
        return image;
    }
}
