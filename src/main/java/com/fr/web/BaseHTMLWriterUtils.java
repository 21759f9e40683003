package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.background.BackgroundUtils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.html.Tag;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * What the HTML writers of the web answers share.
 */
public class BaseHTMLWriterUtils {

    private BaseHTMLWriterUtils() {
    }

    /**
     * @return the background as the client draws it, an empty object for none
     */
    public static JSONObject jsonBackground(Background background, Repository repo) {
        try {
            return BackgroundUtils.jsonBackground(background, repo);
        } catch (JSONException e) {
            // A background that cannot be written logs the error and leaves the area without a
            // background, rather than failing the page.
            FRContext.getLogger().error(e.getMessage(), e);
            return JSONObject.create();
        }
    }

    /**
     * @return the background of the sheet at the index as the client draws it over an area of
     * width x height pixels; with asImage drawn into an image of that size ({type: "image", url})
     */
    public static JSONObject writeJSONBackground(Background background, Repository repo, int reportIndex,
                                                 int width, int height, boolean asImage) {
        if (!asImage) {
            return jsonBackground(background, repo);
        }
        // At least 1x1 pixel, since an image cannot be empty. The background is still painted over
        // the given area.
        BufferedImage painted = CoreGraphHelper.createBufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = painted.createGraphics();
        background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        // Released once painting is done, before the image is handed to the repository.
        g2d.dispose();
        try {
            return JSONObject.create().put("type", "image").put("url", repo.checkoutObject(painted, "image"));
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return JSONObject.create();
        }
    }

    /**
     * Writes the background into the tag's style: a colour as the background colour, an image
     * centred and not repeated, any other background drawn over the size into an image. With
     * asImage every background is drawn into an image. Null writes nothing.
     */
    public static void writeBackground(Tag tag, Background background, Dimension size, boolean asImage, Repository repo) {
        if (background == null) {
            return;
        }
        // A colour needs no image. With asImage it is still painted into one.
        if (!asImage && background instanceof ColorBackground) {
            tag.css("background-color", StableUtils.javaColorToCSSColor(((ColorBackground) background).getColor()));
            return;
        }
        Image image;
        if (!asImage && background instanceof ImageBackground) {
            image = ((ImageBackground) background).getImage();
        } else {
            BufferedImage painted = CoreGraphHelper.createBufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = painted.createGraphics();
            background.paint(g2d, new Rectangle2D.Double(0, 0, size.width, size.height));
            g2d.dispose();
            image = painted;
        }
        // An image background that holds no image writes nothing.
        if (image != null) {
            tag.css("background", "url(" + repo.checkoutObject(image, "image") + ") no-repeat center center");
        }
    }

    /**
     * @return an img tag that shows the image, kept in the session, at the size; in Internet
     * Explorer, which draws no PNG transparency by itself, the client corrects it on load
     */
    public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension size, Repository repo) {
        Tag img = new Tag("img").attr("src", repo.checkoutObject(image, "image"))
                .css("width", size.width + "px").css("height", size.height + "px").css("border", "0");
        // Only Internet Explorer gets the onload correction. Where no browser is known, it is left
        // out.
        if (repo.getBrowser() != null && repo.getBrowser().isIE()) {
            img.attr("onload", "FR.correctPNG(this)");
        }
        return img;
    }

    /**
     * @return the img tag of the image of a cell's value, which is drawn at the cell's size with
     * the value's alignment in it: it fills the parent tag from its top as a block
     */
    public static Tag createImageTagFromParentTag4RepoWithCheckVml(Image image, Dimension size, Repository repo, Tag parent) {
        // Top alignment on the parent and a block image leave no gap under the image where a text
        // line's descent would go.
        parent.css("vertical-align", "top");
        return createImageTag4RepoWithCheckVml(image, size, repo).css("display", "block");
    }
}
