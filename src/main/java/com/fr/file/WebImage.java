package com.fr.file;

/**
 * A cell value that is an image the browser loads from a URL, shown at the size it is given.
 */
public class WebImage {

    private String imageUrl;
    private int width;
    private int height;

    public WebImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return the URL of the image, asking for it at the size set last
     */
    public String getImageUrl() {
        // Appends to a query already present: "a.png?x=1" at 40 by 30 gives
        // "a.png?x=1&width=40&height=30". A size never set is sent as 0.
        return imageUrl + (imageUrl.indexOf('?') < 0 ? "?" : "&") + "width=" + width + "&height=" + height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
