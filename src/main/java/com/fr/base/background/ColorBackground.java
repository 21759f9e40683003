package com.fr.base.background;

import com.fr.general.Background;
import com.fr.stable.AssistUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A background of one color; a null color paints nothing.
 */
public class ColorBackground implements Background {

    private final Color color;

    private ColorBackground(Color color) {
        this.color = color;
    }

    /**
     * Each call makes a new instance, so compare with equals and not ==.
     */
    public static ColorBackground getInstance(Color color) {
        return new ColorBackground(color);
    }

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The previous paint is restored after the fill, so later drawing on the same graphics
        // keeps its own color.
        Paint old = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    public boolean equals(Object obj) {
        // Equal by color alone.
        return obj instanceof ColorBackground && AssistUtils.equals(color, ((ColorBackground) obj).color);
    }

    public int hashCode() {
        return AssistUtils.hashCode(color);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
