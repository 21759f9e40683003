package com.fr.base.mobile;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Where an upload widget on a phone may take files from: the camera, the photo album, the files.
 * Written as the attributes of the element the widget starts for it.
 */
public class MultiFileUploaderMobileAttr implements Serializable, Cloneable {

    /**
     * Every source is allowed by default; this is why only disallowed ones are written.
     */
    private boolean camera = true;
    private boolean album = true;
    private boolean file = true;

    /**
     * Adds the sources to the widget's config as "mobileUpload": {camera, album, file}.
     */
    public void createJSONConfig(JSONObject jo) throws JSONException {
        // All three flags are always sent, including the allowed ones.
        jo.put("mobileUpload", JSONObject.create().put("camera", camera).put("album", album).put("file", file));
    }

    /**
     * Reads the attributes of the element the reader stands on; a missing one allows the source.
     */
    public void readXML(XMLableReader reader) {
        // Any attribute that is not written reads back as true, so writing only the false ones
        // keeps a full round trip.
        camera = reader.getAttrAsBoolean("camera", true);
        album = reader.getAttrAsBoolean("album", true);
        file = reader.getAttrAsBoolean("file", true);
    }

    /**
     * Writes the sources not allowed, as attributes of the element just started.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes nothing when every source is allowed; the caller must already have started the
        // element.
        if (!camera) {
            writer.attr("camera", false);
        }
        if (!album) {
            writer.attr("album", false);
        }
        if (!file) {
            writer.attr("file", false);
        }
    }

    /**
     * Builds a fresh object, since the class only copies three booleans.
     */
    public MultiFileUploaderMobileAttr clone() {
        MultiFileUploaderMobileAttr attr = new MultiFileUploaderMobileAttr();
        attr.camera = camera;
        attr.album = album;
        attr.file = file;
        return attr;
    }

    public boolean equals(Object obj) {
        return obj instanceof MultiFileUploaderMobileAttr && camera == ((MultiFileUploaderMobileAttr) obj).camera
                && album == ((MultiFileUploaderMobileAttr) obj).album && file == ((MultiFileUploaderMobileAttr) obj).file;
    }

    public int hashCode() {
        return AssistUtils.hashCode(camera, album, file);
    }
}
