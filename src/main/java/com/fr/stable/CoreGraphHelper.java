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
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }
}
