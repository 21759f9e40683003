package com.fr.base.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ImageBackground;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;

/**
 * An image in a page header or footer, written as an image background.
 */
public class ImageHFElement extends HFElement {

    private Image image;

    public ImageHFElement() {
    }

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Takes the image only from a "Background" child and expects it to hold an ImageBackground.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            // Any other kind of background fails this cast with a ClassCastException.
            image = ((ImageBackground) BaseXMLUtils.readBackground(reader)).getImage();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null image writes nothing, so it reads back as null.
        if (image != null) {
            BaseXMLUtils.writeBackground(writer, new ImageBackground(image));
        }
    }
}
