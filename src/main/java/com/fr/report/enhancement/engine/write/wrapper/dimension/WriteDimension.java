package com.fr.report.enhancement.engine.write.wrapper.dimension;

/**
 * A place and size in pixels: a block's size, or a cell's place in its block and its size.
 */
public class WriteDimension {

    private final int left;
    private final int top;
    private final int width;
    private final int height;

    /**
     * A block's left and top are 0. A cell's are from the corner of its block: 40, 20 for a cell
     * past a 40-pixel column and a 20-pixel row.
     */
    public WriteDimension(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
