package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * Images the painting code draws on.
 */
public class CoreGraphHelper {

    /**
     * An image of the size and type given; a side less than one pixel becomes one pixel,
     * as an image can't be empty.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // BufferedImage throws IllegalArgumentException for a side of zero or less. A side of 0 is
        // written as 1, so (0, 5) gives a 1×5 image.
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }

    /**
     * An opaque image of the size given, as {@link #createBufferedImage(int, int, int)} makes it.
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }
}
