package com.fr.base.background;

import com.fr.general.Background;
import com.fr.stable.AssistUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A background that runs from a start color to an end color across the shape: from left to
 * right for direction 0, from top to bottom for direction 1.
 */
public class GradientBackground implements Background {

    private final Color startColor;
    private final Color endColor;
    /**
     * 1 runs top to bottom; any other value, not only 0, runs left to right.
     */
    private final int direction;

    public GradientBackground(Color startColor, Color endColor, int direction) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.direction = direction;
    }

    public Color getStartColor() {
        return startColor;
    }

    public Color getEndColor() {
        return endColor;
    }

    public int getDirection() {
        return direction;
    }

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        // The gradient spans the shape's bounding box. For example, with x=10 and width 100 it
        // runs from the start color at x=10 to the end color at x=110.
        Rectangle2D bounds = shape.getBounds2D();
        float x = (float) bounds.getX();
        float y = (float) bounds.getY();
        Paint old = g2d.getPaint();
        // GradientPaint is acyclic here, so points beyond either end keep that end's color.
        g2d.setPaint(direction == 1
                ? new GradientPaint(x, y, startColor, x, (float) bounds.getMaxY(), endColor)
                : new GradientPaint(x, y, startColor, (float) bounds.getMaxX(), y, endColor));
        g2d.fill(shape);
        // Restores the caller's paint, so later drawing is not painted with the gradient.
        g2d.setPaint(old);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof GradientBackground)) {
            return false;
        }
        GradientBackground other = (GradientBackground) obj;
        return AssistUtils.equals(startColor, other.startColor) && AssistUtils.equals(endColor, other.endColor)
                && direction == other.direction;
    }

    public int hashCode() {
        // Uses the same three fields as equals.
        return AssistUtils.hashCode(startColor, endColor, direction);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
