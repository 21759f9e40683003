package com.fr.general;

import javax.imageio.ImageIO;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writing of images to streams.
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * Writes the image to the stream in the format ("png", "jpg", ...).
     *
     * @throws IOException where writing fails or no writer takes the format
     */
    public static void writeImage(RenderedImage image, String format, OutputStream out) throws IOException {
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("No image writer for " + format);
        }
    }
}
