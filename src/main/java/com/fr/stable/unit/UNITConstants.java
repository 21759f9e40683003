package com.fr.stable.unit;

/**
 * The sizes a grid takes where its template sets none.
 */
public class UNITConstants {

    /** 19 pixels at 96 dpi. */
    public static final FU DEFAULT_ROW_HEIGHT = FU.valueOfPix(19, 96);
    /** 72 pixels at 96 dpi. */
    public static final FU DEFAULT_COL_WIDTH = FU.valueOfPix(72, 96);

    /**
     * Holds only constants, so it is never instantiated.
     */
    private UNITConstants() {
    }
}
