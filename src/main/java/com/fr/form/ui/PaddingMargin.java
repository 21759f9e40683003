package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The space in pixels between a widget's border and its content, a side each. A new margin has
 * the default of {@link #DEFAULT_GAP} a side. In XML: {@code <Margin top="1" left="1" bottom="1" right="1"/>}.
 */
public class PaddingMargin implements XMLable {

    /**
     * The value a new margin starts with. readXML does not use it: an attribute missing from the
     * element reads as 0.
     */
    public static final int DEFAULT_GAP = 1;

    private int top;
    private int left;
    private int bottom;
    private int right;

    public PaddingMargin() {
        this(DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP);
    }

    public PaddingMargin(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    /**
     * @return whether the margin takes any space, so that the page must be told of it
     */
    public static boolean need(PaddingMargin margin) {
        // A null margin and an all-zero margin both take no space, so neither needs to be sent.
        return margin != null && (margin.top != 0 || margin.left != 0 || margin.bottom != 0 || margin.right != 0);
    }

    /**
     * Puts the margin into the widget's JSON: {"margin": {"top", "left", "bottom", "right"}}.
     */
    public void createJSONConfig(JSONObject jo) throws JSONException {
        jo.put("margin", JSONObject.create().put("top", top).put("left", left).put("bottom", bottom).put("right", right));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute gives 0, not DEFAULT_GAP, so {@code <Margin left="2"/>} reads as
            // top 0, left 2, bottom 0, right 0.
            top = reader.getAttrAsInt("top", 0);
            left = reader.getAttrAsInt("left", 0);
            bottom = reader.getAttrAsInt("bottom", 0);
            right = reader.getAttrAsInt("right", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Margin").attr("top", top).attr("left", left).attr("bottom", bottom).attr("right", right).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof PaddingMargin && top == ((PaddingMargin) obj).top && left == ((PaddingMargin) obj).left
                && bottom == ((PaddingMargin) obj).bottom && right == ((PaddingMargin) obj).right;
    }

    public int hashCode() {
        // Uses the same four fields as equals. For example, 1 on every side gives
        // ((1*31+1)*31+1)*31+1 = 30784.
        return ((top * 31 + left) * 31 + bottom) * 31 + right;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy, as every field is an int.
        return super.clone();
    }
}
