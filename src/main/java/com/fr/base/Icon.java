package com.fr.base;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.Serializable;
import java.net.URL;

/**
 * A named icon of the buttons, its image a class path resource.
 */
public class Icon implements Serializable, Cloneable {

    public static final String XML_TAG = "Icon";

    private final String name;
    private final String imagePath;

    public Icon(String name, String imagePath) {
        this.name = name;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the class path of the image, e.g. "/com/fr/web/images/first.png"
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * @return the image, null where the resource is missing
     */
    public Image getImage() {
        // The path starts with "/", so it is read from the root of the class path, not from this
        // class's package.
        URL url = Icon.class.getResource(imagePath);
        // The toolkit may load the image later, so its width and height can be -1 at first.
        return url == null ? null : Toolkit.getDefaultToolkit().createImage(url);
    }

    public Object clone() throws CloneNotSupportedException {
        // A field-for-field copy; both fields are final strings.
        return super.clone();
    }
}
