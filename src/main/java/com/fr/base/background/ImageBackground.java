package com.fr.base.background;

import com.fr.general.Background;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.PixelGrabber;
import java.util.Arrays;

/**
 * A background of an image, drawn at its own size in the middle of the shape and cut to it.
 */
public class ImageBackground implements Background {

    private final Image image;

    public ImageBackground(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void paint(Graphics g, Shape shape) {
        if (image == null) {
            return;
        }
        // Draws on a copy, so the clip does not reach the caller's graphics; the copy is disposed
        // after.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.clip(shape);
        Rectangle2D bounds = shape.getBounds2D();
        // Centered on the bounds. For example, a 20x10 image in bounds centered at (50, 40) is
        // drawn at (40, 35); parts outside the shape are clipped.
        g2d.drawImage(image, (int) (bounds.getCenterX() - image.getWidth(null) / 2.0),
                (int) (bounds.getCenterY() - image.getHeight(null) / 2.0), null);
        g2d.dispose();
    }

    /**
     * Two image backgrounds are equal where their images have the same size and pixels.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageBackground)) {
            return false;
        }
        Image other = ((ImageBackground) obj).image;
        if (image == null || other == null) {
            return image == other;
        }
        // The width is compared because a 2x3 and a 3x2 image give pixel arrays of the same
        // length; with equal widths, equal lengths mean equal heights.
        return image.getWidth(null) == other.getWidth(null) && Arrays.equals(pixels(image), pixels(other));
    }

    private static int[] pixels(Image image) {
        // -1, -1 grabs the whole image; true forces the default RGB model, so the pixels come as
        // an int array.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
        return (int[]) grabber.getPixels();
    }

    public int hashCode() {
        // Built from the size alone, which equal images share.
        return image == null ? 0 : image.getWidth(null) * 31 + image.getHeight(null);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
