package com.fr.web.core.utils;

import com.fr.base.Style;

import java.awt.Dimension;

/**
 * The style of a cell with its size in pixels, as its HTML tag is written.
 */
public class StyleWithSize {

    private final Style style;
    /**
     * Only the width can change after construction; the height has no setter.
     */
    private int width;
    private int height;

    public StyleWithSize(Style style, int width, int height) {
        this.style = style;
        this.width = width;
        this.height = height;
    }

    public Style getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public Dimension getDimension() {
        // A new Dimension on each call, so changing it leaves this object as it is.
        return new Dimension(width, height);
    }
}
