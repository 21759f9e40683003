package com.fr.report.enhancement.engine.write.wrapper.border;

import com.fr.base.Style;

import java.awt.Color;

/**
 * The line styles and colours of the four sides of a cell, as its style gives them.
 */
public class WriteBorder {

    private final Style style;

    public WriteBorder(Style style) {
        // A cell with no style has the default style's borders, so the getters never meet a null
        // style.
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public int getLeftBorder() {
        return style.getBorderLeft();
    }

    public int getRightBorder() {
        return style.getBorderRight();
    }

    public int getTopBorder() {
        return style.getBorderTop();
    }

    public int getBottomBorder() {
        return style.getBorderBottom();
    }

    public Color getLeftBorderColor() {
        return style.getBorderLeftColor();
    }

    public Color getRightBorderColor() {
        return style.getBorderRightColor();
    }

    public Color getTopBorderColor() {
        return style.getBorderTopColor();
    }

    public Color getBottomBorderColor() {
        return style.getBorderBottomColor();
    }
}
