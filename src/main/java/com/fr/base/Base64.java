package com.fr.base;

import com.fr.general.IOUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The Base64 text of images, as a page shows them inline.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @param format the image format written ("png", "jpg", ...)
     * @return the Base64 text of the image written in the format
     */
    public static String encode(Image image, String format) throws IOException {
        // only PNG keeps the alpha: JPEG and BMP writers take no alpha channel
        int type = "png".equalsIgnoreCase(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        // The image must be fully loaded, because an unknown size is -1 and a BufferedImage of
        // non-positive size is rejected.
        BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        // The buffer starts all zero, so in TYPE_INT_RGB transparent pixels come out black.
        buffered.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.writeImage(buffered, format, out);
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
