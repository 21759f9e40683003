package com.fr.report.enhancement.engine.write.wrapper.util;

/**
 * The blocks a sheet frozen at a cell is parted into: the frozen rows and columns (CORNER), the
 * frozen rows right of it (NORTH), the frozen columns below it (WEST) and the rest (CENTER). A
 * sheet not frozen is all CENTER.
 */
public enum BlockType {
    /**
     * The constants' order fixes their ordinal values, CORNER being 0 and CENTER 3.
     */
    CORNER, NORTH, WEST, CENTER
}
