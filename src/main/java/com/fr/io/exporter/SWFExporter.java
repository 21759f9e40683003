package com.fr.io.exporter;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the pages of a page set as a Flash movie for the Flash print preview: each page is a JPEG
 * bitmap of its whole paper, shown in a frame of its own.
 */
public class SWFExporter {

    /**
     * The movie measures in twips, 20 to a pixel.
     */
    private static final int TWIPS = 20;
    private static final int SCREEN_RESOLUTION = 96;

    private boolean printAsImage;

    /**
     * @param printAsImage true to paint the pages at twice the screen resolution, for a print of
     *                     the images
     * @param ppapi        true where the movie is shown by the browser's own (PPAPI) Flash player,
     *                     which plays the same movie
     */
    public SWFExporter(boolean printAsImage, boolean ppapi) {
        this.printAsImage = printAsImage;
    }

    /**
     * Writes the movie of the pages to the stream.
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws IOException {
        // 192 dpi for a print of the images, else 96.
        int resolution = printAsImage ? SCREEN_RESOLUTION * 2 : SCREEN_RESOLUTION;
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        // Start at 1 so the stage is never empty in size.
        int width = 1, height = 1, frames = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            // JPEG holds no transparency, so the page is laid on white first.
            BufferedImage image = toJPEGImage(page.deriveResolution(resolution).toImage(true, true));
            // the frame is as large as the largest page, at the screen's size
            width = Math.max(width, image.getWidth() * SCREEN_RESOLUTION / resolution);
            height = Math.max(height, image.getHeight() * SCREEN_RESOLUTION / resolution);
            // The scale, 0.5 at 192 dpi, brings the bitmap back to screen size.
            writePage(tags, image, frames, SCREEN_RESOLUTION / (double) resolution);
            frames++;
        }
        // End tag (code 0) closes the tag list.
        writeTag(tags, 0, new byte[0]);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // Header order: the stage rectangle in twips, the frame rate as 8.8 fixed with the
        // fraction byte first ({0, 12} is 12 frames a second), the frame count, then
        // SetBackgroundColor (9) white.
        header.write(rect(0, width * TWIPS, 0, height * TWIPS));
        header.write(new byte[]{0, 12});
        writeUI16(header, frames);
        writeTag(header, 9, new byte[]{(byte) 255, (byte) 255, (byte) 255});

        // The length counts the whole file, including the 8 bytes of signature, version and
        // length.
        int length = 8 + header.size() + tags.size();
        // "FWS" is an uncompressed movie; 6 is the version.
        out.write(new byte[]{'F', 'W', 'S', 6});
        writeUI32(out, length);
        header.writeTo(out);
        tags.writeTo(out);
    }

    private static BufferedImage toJPEGImage(Image image) {
        BufferedImage rgb = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return rgb;
    }

    /**
     * The bitmap (DefineBitsJPEG2), a rectangle filled with it (DefineShape), the rectangle placed
     * on the stage (PlaceObject2, replacing the page before) and the frame shown (ShowFrame).
     */
    private static void writePage(ByteArrayOutputStream tags, BufferedImage image, int index, double scale) throws IOException {
        // Each page takes two character ids: page 0 gets 1 and 2, page 1 gets 3 and 4.
        int bitmapId = index * 2 + 1;
        int shapeId = bitmapId + 1;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The DefineBitsJPEG2 body is the character id, then the JPEG data.
        writeUI16(jpeg, bitmapId);
        ImageIO.write(image, "jpeg", jpeg);
        writeTag(tags, 21, jpeg.toByteArray());

        int w = (int) Math.round(image.getWidth() * scale * TWIPS);
        int h = (int) Math.round(image.getHeight() * scale * TWIPS);
        ByteArrayOutputStream shape = new ByteArrayOutputStream();
        writeUI16(shape, shapeId);
        shape.write(rect(0, w, 0, h));
        // One fill style.
        shape.write(1);
        // a clipped bitmap fill, whose matrix scales the bitmap's pixels to the page's twips
        shape.write(0x41);
        writeUI16(shape, bitmapId);
        BitWriter matrix = new BitWriter();
        // The scale as 16.16 fixed, after HasScale and a 5-bit width of 31. At 192 dpi, 0.5 × 20 =
        // 10 gives 655360: a bitmap pixel covers 10 twips. No rotation, and a translate of 0 bits.
        int scaleFixed = (int) Math.round(scale * TWIPS * 65536);
        matrix.write(1, 1);
        matrix.write(5, 31);
        matrix.write(31, scaleFixed);
        matrix.write(31, scaleFixed);
        matrix.write(1, 0);
        matrix.write(5, 0);
        shape.write(matrix.toByteArray());
        // No line styles; then 1 fill-style bit and 0 line-style bits.
        shape.write(0);
        shape.write(0x10);
        BitWriter records = new BitWriter();
        // a style change to fill style 1 (the right of the edges, drawn clockwise) at (0, 0)
        records.write(1, 0);
        // Flags 0x05 set fill style 1 and a move. The move is 1-bit zeros, to the origin.
        records.write(5, 0x05);
        records.write(5, 1);
        records.write(1, 0);
        records.write(1, 0);
        records.write(1, 1);
        int[][] edges = {{w, 0}, {0, h}, {-w, 0}, {0, -h}};
        for (int i = 0; i < edges.length; i++) {
            // 3 marks a straight edge. Its bit count is stored less 2: a 15880-twip edge needs 15
            // bits and stores 13.
            records.write(2, 3);
            int bits = Math.max(signedBits(edges[i][0]), signedBits(edges[i][1]));
            records.write(4, bits - 2);
            boolean horizontal = edges[i][1] == 0;
            records.write(1, 0);
            records.write(1, horizontal ? 0 : 1);
            records.write(bits, horizontal ? edges[i][0] : edges[i][1]);
        }
        // The end of the shape: a 0 type flag and five 0 flags.
        records.write(6, 0);
        shape.write(records.toByteArray());
        writeTag(tags, 2, shape.toByteArray());

        ByteArrayOutputStream place = new ByteArrayOutputStream();
        // 0x02 places a character. 0x03 also sets Move, replacing the one at depth 1.
        place.write(index == 0 ? 0x02 : 0x03);
        writeUI16(place, 1);
        writeUI16(place, shapeId);
        writeTag(tags, 26, place.toByteArray());
        // ShowFrame (1) shows the page as a frame of its own.
        writeTag(tags, 1, new byte[0]);
    }

    private static byte[] rect(int xMin, int xMax, int yMin, int yMax) {
        // One width for all four values, stored in 5 bits ahead of them.
        int bits = Math.max(Math.max(signedBits(xMin), signedBits(xMax)), Math.max(signedBits(yMin), signedBits(yMax)));
        BitWriter writer = new BitWriter();
        writer.write(5, bits);
        writer.write(bits, xMin);
        writer.write(bits, xMax);
        writer.write(bits, yMin);
        writer.write(bits, yMax);
        return writer.toByteArray();
    }

    /**
     * The bits a value needs in two's complement: 15880 needs 15. At least 2, since edge widths
     * are stored less 2.
     */
    private static int signedBits(int value) {
        int bits = 1;
        while (value >= (1 << (bits - 1)) || value < -(1 << (bits - 1))) {
            bits++;
        }
        return Math.max(bits, 2);
    }

    private static void writeTag(OutputStream out, int code, byte[] body) throws IOException {
        // Bodies under 63 bytes carry their length in the low 6 bits. 0x3F marks a 32-bit length
        // that follows.
        if (body.length < 0x3F) {
            writeUI16(out, (code << 6) | body.length);
        } else {
            writeUI16(out, (code << 6) | 0x3F);
            writeUI32(out, body.length);
        }
        out.write(body);
    }

    /**
     * Little-endian, low byte first.
     */
    private static void writeUI16(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static void writeUI32(OutputStream out, int value) throws IOException {
        writeUI16(out, value & 0xFFFF);
        writeUI16(out, (value >> 16) & 0xFFFF);
    }

    /**
     * Packs values of a given number of bits, the highest bit first, as the movie's records are.
     */
    private static class BitWriter {
        private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int used;

        /**
         * Highest bit first, keeping the low bits of value, so negatives come out in two's
         * complement.
         */
        void write(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++used == 8) {
                    bytes.write(current);
                    current = 0;
                    used = 0;
                }
            }
        }

        byte[] toByteArray() {
            if (used > 0) {
                // The last byte is padded with zero bits. Each BitWriter ends on a byte, so every
                // record block starts byte-aligned.
                bytes.write(current << (8 - used));
                current = 0;
                used = 0;
            }
            return bytes.toByteArray();
        }
    }
}
