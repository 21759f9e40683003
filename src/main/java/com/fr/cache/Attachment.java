package com.fr.cache;

import java.io.Serializable;

/**
 * A file uploaded into a cell: its type ("image", ...), its name and its bytes.
 */
public class Attachment implements Serializable {

    private final String type;
    private final String filename;
    private final byte[] bytes;

    public Attachment(String type, String filename, byte[] bytes) {
        this.type = type;
        this.filename = filename;
        // The array is kept as given, not copied: changes to the caller's array show in getBytes.
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * @return the id the attachment is kept under: its name is that id with the type's extension
     */
    public String getID() {
        // The last dot splits the name: "report.final.png" gives "report.final", "notes" stays
        // "notes", ".png" gives "".
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? filename : filename.substring(0, dot);
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * @return what the page needs of the attachment: its id (which "op=fr_attach&amp;cmd=ah_download&amp;id="
     * downloads), its type and its name
     */
    public com.fr.json.JSONObject toConfig() {
        // A hash map, so the keys' order in the JSON is not fixed.
        java.util.Map<String, Object> config = new java.util.HashMap<String, Object>();
        config.put("attach_id", getID());
        config.put("attach_type", type);
        config.put("filename", filename);
        return new com.fr.json.JSONObject(config);
    }
}
