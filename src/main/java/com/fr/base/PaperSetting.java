package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The paper of a report, written as
 * {@code <PaperSetting orientation=".."><PaperSize width=".." height=".."/><Margin top=".." left=".." bottom=".." right=".."/></PaperSetting>},
 * lengths in FU.
 */
public class PaperSetting implements PaperSettingProvider, XMLable {

    /**
     * Each setting gets its own PaperSize object, and it starts with the A4 numbers.
     */
    private PaperSize paperSize = new PaperSize();
    /**
     * Margin takes top, left, bottom, right. So top and bottom come from 27, and left and right
     * from 20, each through FU.valueOfPix with 72.
     */
    private Margin margin = new Margin(FU.valueOfPix(27, 72), FU.valueOfPix(20, 72), FU.valueOfPix(27, 72), FU.valueOfPix(20, 72));
    private int orientation = PORTRAIT;

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void readXML(XMLableReader reader) {
        // The orientation is an attribute of the root tag, and it reads as PORTRAIT where it is
        // missing.
        if (reader.isAttr()) {
            orientation = reader.getAttrAsInt("orientation", PORTRAIT);
        } else if (reader.isChildNode() && "PaperSize".equals(reader.getTagName())) {
            paperSize = new PaperSize(fu(reader, "width"), fu(reader, "height"));
        } else if (reader.isChildNode() && "Margin".equals(reader.getTagName())) {
            margin = new Margin(fu(reader, "top"), fu(reader, "left"), fu(reader, "bottom"), fu(reader, "right"));
        }
    }

    /**
     * A missing length reads as 0 FU, so a PaperSize tag without a width gives a paper of no
     * width.
     */
    private static FU fu(XMLableReader reader, String name) {
        return FU.getInstance(reader.getAttrAsLong(name, 0));
    }

    public void writeXML(XMLPrintWriter writer) {
        // The orientation goes on the root tag, the same place readXML looks for it.
        writer.attr("orientation", orientation);
        writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU()).attr("height", paperSize.getHeight().toFU()).end();
        writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
    }

    public Object clone() throws CloneNotSupportedException {
        PaperSetting cloned = (PaperSetting) super.clone();
        // Paper size and margin are cloned, so a setter called on the clone's objects leaves this
        // setting's objects as they are.
        cloned.paperSize = (PaperSize) paperSize.clone();
        cloned.margin = margin.clone();
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof PaperSetting && orientation == ((PaperSetting) obj).orientation
                && ComparatorUtils.equals(paperSize, ((PaperSetting) obj).paperSize)
                && ComparatorUtils.equals(margin, ((PaperSetting) obj).margin);
    }

    public int hashCode() {
        // This uses the same three fields as equals, so equal settings hash alike.
        return paperSize.hashCode() ^ margin.hashCode() ^ orientation;
    }
}
