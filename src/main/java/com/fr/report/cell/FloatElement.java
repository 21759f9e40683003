package com.fr.report.cell;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.report.core.PaintUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * An element that floats over the cells of a sheet (an image, a chart, a text), placed by its
 * distance from the sheet's left and top edges. On a page it is placed by its distances from the
 * page's edges where the page cut it.
 */
public class FloatElement implements XMLable {

    private String name;
    private Object value;
    private Style style = Style.DEFAULT_STYLE;
    /**
     * Distances and sizes are in FU; toPixI turns them into pixels at a given resolution.
     */
    private FU leftDistance = FU.getInstance(0);
    private FU topDistance = FU.getInstance(0);
    private FU width = FU.getInstance(0);
    private FU height = FU.getInstance(0);
    /**
     * Null until a page cuts the element; the getters then fall back to the sheet distances.
     */
    private FU leftDistanceInClippedPage;
    private FU topDistanceInClippedPage;
    private NameJavaScriptGroup nameHyperlinkGroup;
    private FloatPrivilegeControl floatPrivilegeControl = new FloatPrivilegeControl();

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public FU getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(FU leftDistance) {
        this.leftDistance = leftDistance;
    }

    public FU getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(FU topDistance) {
        this.topDistance = topDistance;
    }

    public FU getWidth() {
        return width;
    }

    public void setWidth(FU width) {
        this.width = width;
    }

    public FU getHeight() {
        return height;
    }

    public void setHeight(FU height) {
        this.height = height;
    }

    /**
     * @return the distance from the left edge of the page that cut the element, else from the sheet's
     */
    public FU getLeftDistance_inClippedPage() {
        return leftDistanceInClippedPage == null ? leftDistance : leftDistanceInClippedPage;
    }

    public void setLeftDistance_inClippedPage(FU leftDistance) {
        this.leftDistanceInClippedPage = leftDistance;
    }

    /**
     * @return the distance from the top edge of the page that cut the element, else from the sheet's
     */
    public FU getTopDistance_inClippedPage() {
        return topDistanceInClippedPage == null ? topDistance : topDistanceInClippedPage;
    }

    public void setTopDistance_inClippedPage(FU topDistance) {
        this.topDistanceInClippedPage = topDistance;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    /**
     * @return the roles that may see the element; never null
     */
    public FloatPrivilegeControl getFloatPrivilegeControl() {
        return floatPrivilegeControl;
    }

    /**
     * @return the element's value as a tag of its size: a painter writes itself, anything else is
     * drawn as in {@link #toFrozenTag}
     */
    public Tag toTag(Repository repo) {
        if (value instanceof Painter) {
            Tag tag = new Tag("div");
            ((Painter) value).paintTag(repo, width.toPixI(repo.getResolution()), height.toPixI(repo.getResolution()), style, tag);
            return tag;
        }
        return toFrozenTag(repo);
    }

    /**
     * @return the element drawn as an image of its size, background, value and border, as it must
     * be where a frozen area may cut it
     */
    public Tag toFrozenTag(Repository repo) {
        // At least 1 pixel each way, since BufferedImage refuses a zero width or height. An
        // element 0 FU wide still yields a 1 x 1 image.
        int w = Math.max(width.toPixI(repo.getResolution()), 1);
        int h = Math.max(height.toPixI(repo.getResolution()), 1);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // The order is background, then value, then border, so the border is drawn over the
        // content.
        Style.paintBackground(g2d, style, w, h);
        PaintUtils.paintFloatElement(g2d, this, w, h, repo.getResolution());
        Style.paintBorder(g2d, style, w, h);
        // Frees the graphics context before the image is handed on.
        g2d.dispose();
        return BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, new Dimension(w, h), repo);
    }

    /**
     * @return a copy of the element at the place and of the size given
     */
    public FloatElement deriveFloatElement(FU left, FU top, FU width, FU height) throws CloneNotSupportedException {
        // The clone keeps any clipped-page distances of this element; only the sheet place and
        // size are replaced.
        FloatElement derived = (FloatElement) clone();
        derived.leftDistance = left;
        derived.topDistance = top;
        derived.width = width;
        derived.height = height;
        return derived;
    }

    public void readXML(XMLableReader reader) {
        // Attributes and child nodes arrive in separate calls. A missing distance or size reads as
        // 0.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            leftDistance = FU.getInstance(reader.getAttrAsLong("left", 0));
            topDistance = FU.getInstance(reader.getAttrAsLong("top", 0));
            width = FU.getInstance(reader.getAttrAsLong("width", 0));
            height = FU.getInstance(reader.getAttrAsLong("height", 0));
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("O".equals(tag)) {
                value = XMLTools.readObject(reader);
            } else if ("Style".equals(tag)) {
                // Where no "Style" node is present, the style stays Style.DEFAULT_STYLE, which
                // matches writeXML leaving the default out.
                style = BaseXMLUtils.readFullStyle(reader);
            } else if ("NameJavaScriptGroup".equals(tag)) {
                nameHyperlinkGroup = (NameJavaScriptGroup) XMLTools.readXMLable(reader);
            } else if ("FloatPrivilegeControl".equals(tag)) {
                floatPrivilegeControl = (FloatPrivilegeControl) reader.readXMLObject(new FloatPrivilegeControl());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Distances are written as whole FU values, the longs readXML reads back. Clipped-page
        // distances are not written, so a read element uses its sheet distances.
        writer.attr("name", name).attr("left", leftDistance.toFU()).attr("top", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU());
        XMLTools.writeObject(writer, value);
        if (!Style.DEFAULT_STYLE.equals(style)) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        XMLTools.writeXMLable(writer, nameHyperlinkGroup, "NameJavaScriptGroup");
        // An empty control is left out. Reading then keeps the fresh empty one the field starts
        // with.
        if (!floatPrivilegeControl.isEmpty()) {
            writer.startTAG("FloatPrivilegeControl");
            floatPrivilegeControl.writeXML(writer);
            writer.end();
        }
    }

    /**
     * @return a copy with copies of the value, hyperlinks and privileges
     */
    public Object clone() throws CloneNotSupportedException {
        // The style and the FU distances stay shared with the copy.
        FloatElement cloned = (FloatElement) super.clone();
        cloned.value = StableUtils.cloneObject(value);
        cloned.nameHyperlinkGroup = (NameJavaScriptGroup) StableUtils.cloneObject(nameHyperlinkGroup);
        cloned.floatPrivilegeControl = (FloatPrivilegeControl) StableUtils.cloneObject(floatPrivilegeControl);
        return cloned;
    }
}
