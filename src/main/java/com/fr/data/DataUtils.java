package com.fr.data;

import com.fr.base.Utils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.FRFile;

/**
 * Helpers over the values data gives to cells.
 */
public class DataUtils {

    private DataUtils() {
    }

    /**
     * @param showAsImage    true where the cell shows its value (bytes, Base64 text, an image file)
     *                       as an image
     * @param showAsDownload true where the cell shows its value (bytes, a file) as a file to download
     * @param fileName       the name the file to download shows, its own where empty
     * @param keepFile       true where the file stays a file (a page that links it), false where its
     *                       name is shown (a painted page)
     * @return the value as the cell shows it
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, boolean showAsDownload, String fileName, boolean keepFile) {
        // A download takes precedence over an image. Bytes or a file become a named file, or just
        // the name where keepFile is false.
        if (showAsDownload && (value instanceof byte[] || value instanceof FRFile)) {
            // The given name comes first, then the file's own. Plain bytes with no name get an
            // empty one.
            String name = StringUtils.isNotEmpty(fileName) ? fileName : value instanceof FRFile ? value.toString() : StringUtils.EMPTY;
            if (!keepFile) {
                return name;
            }
            // Builds a new file rather than renaming the given one. Bytes carry no type, so theirs
            // is null.
            return value instanceof FRFile ? new FRFile(((FRFile) value).getType(), name, ((FRFile) value).getBytes())
                    : new FRFile(null, name, (byte[]) value);
        }
        // Only a file typed "image" is reduced to its bytes. Other files pass on unchanged.
        if (showAsImage && value instanceof FRFile && "image".equals(((FRFile) value).getType())) {
            value = ((FRFile) value).getBytes();
        }
        return Utils.resolveOtherValue(value, showAsImage, PresentationType.EXPORT);
    }
}
