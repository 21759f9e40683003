package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Shape;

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
}
