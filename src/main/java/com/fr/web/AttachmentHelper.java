package com.fr.web;

import com.fr.cache.Attachment;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the attachments the server makes while it answers (the images of cells), each under an id
 * the page's download link ("op=fr_attach&amp;cmd=ah_download&amp;id=") asks for.
 */
public class AttachmentHelper {

    private static final Map<String, Attachment> ATTACHMENTS = new ConcurrentHashMap<String, Attachment>();

    private AttachmentHelper() {
    }

    /**
     * Keeps the image as a PNG attachment of type "image" under a new id, which is also its name.
     */
    public static Attachment addAttachment(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // Made unchecked so callers need not handle it. Nothing is kept when writing fails.
            throw new IllegalStateException(e);
        }
        // A random UUID gives each attachment its own id. The id plus ".png" is also its file
        // name.
        String id = UUID.randomUUID().toString();
        Attachment attachment = new Attachment("image", id + ".png", out.toByteArray());
        ATTACHMENTS.put(id, attachment);
        return attachment;
    }

    /**
     * @return the attachment kept under the id, null where none is
     */
    public static Attachment getAttachment(String id) {
        // Checked because ConcurrentHashMap rejects a null key.
        return id == null ? null : ATTACHMENTS.get(id);
    }
}
