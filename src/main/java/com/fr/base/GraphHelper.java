package com.fr.base;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * Drawing on a graphics context.
 */
public class GraphHelper {

    /**
     * Fills the shape with the context's paint.
     */
    public static void fill(Graphics2D g2d, Shape shape) {
        g2d.fill(shape);
    }

    /**
     * @return the metrics of the font as it is drawn on an image
     */
    public static FontMetrics getFontMetrics(Font font) {
        // A 1x1 image gives a graphics context without a screen; it is disposed once the metrics
        // are taken.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        FontMetrics fm = g.getFontMetrics(font);
        g.dispose();
        return fm;
    }

    /**
     * Draws the text with its baseline at y.
     */
    public static void drawString(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y);
    }

    /**
     * Draws the image in a box of width x height from the origin, moved there by the layout:
     * 1 centres it in the box, 2 stretches it to the box, 0 tiles the box with it.
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout) {
        int w = image == null ? 0 : image.getWidth(null);
        int h = image == null ? 0 : image.getHeight(null);
        // A null image, or one whose size is not known yet (AWT gives -1 while loading), draws
        // nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (layout == 2) {
            g.drawImage(image, 0, 0, width, height, null);
        } else if (layout == 0) {
            // Tiles start at the origin; the last row and column cross the box's edge unless the
            // context clips.
            for (int x = 0; x < width; x += w) {
                for (int y = 0; y < height; y += h) {
                    g.drawImage(image, x, y, null);
                }
            }
        } else {
            // Any layout but 0 and 2 centres: a 60 wide image in a 100 wide box starts at x 20; a
            // larger image gets a negative offset and overhangs both sides equally.
            g.drawImage(image, (width - w) / 2, (height - h) / 2, null);
        }
    }

    /**
     * @return an image of width x height with the image drawn in it by the style's image layout
     */
    public static BufferedImage createBufferedImageFromImageWithLayout(Image image, int width, int height, Style style) {
        // At least 1x1 because BufferedImage throws on a zero or negative size; ARGB leaves the
        // area the image misses transparent.
        BufferedImage bi = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        paintImageMoved(g2d, width, height, image, style.getImageLayout());
        g2d.dispose();
        return bi;
    }
}
