package com.fr.general;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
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
        // ImageIO.write returns false, without throwing, where no writer takes the format; the
        // exception keeps that from passing silently.
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("No image writer for " + format);
        }
    }

    /**
     * Copies the stream to the other, to its end.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Only -1 ends the loop. Neither stream is closed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Adds the files in the folder and its folders to the ZIP, named by their paths in the folder;
     * the next entry, or the caller, closes each entry.
     *
     * @param filter the files to take, null for all
     */
    public static void zip(ZipOutputStream zipOut, File folder, FilenameFilter filter) throws IOException {
        zip(zipOut, folder, "", filter);
    }

    private static void zip(ZipOutputStream zipOut, File folder, String prefix, FilenameFilter filter) throws IOException {
        File[] files = folder.listFiles();
        // listFiles gives null where the folder is no directory or cannot be read; then nothing is
        // added.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Folders are always walked, and the filter applies to files only. Entry names use
                // "/" at every depth, and an empty folder gets no entry.
                zip(zipOut, files[i], prefix + files[i].getName() + "/", filter);
            } else if (filter == null || filter.accept(folder, files[i].getName())) {
                zipOut.putNextEntry(new ZipEntry(prefix + files[i].getName()));
                InputStream in = new FileInputStream(files[i]);
                try {
                    copyBinaryTo(in, zipOut);
                } finally {
                    in.close();
                }
            }
        }
    }
}
