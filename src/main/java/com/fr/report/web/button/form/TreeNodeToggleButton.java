package com.fr.report.web.button.form;

import com.fr.cache.list.IntList;
import com.fr.form.ui.ToggleButton;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A node of a tree drawn in the cells of an analysis report: clicking it folds or unfolds the
 * cells of its sons. Its relative index list tells where they are: the first entry is -1 where the
 * parent nodes lie to the left (the tree expands down) and anything else where they lie above; the
 * entries after it are the indexes of the son cells, ascending.
 */
public class TreeNodeToggleButton extends ToggleButton {

    /**
     * Null until set or read. While it is null, writeXML writes no RelativeIndex element.
     */
    private IntList relativeIndexList;

    public String getXType() {
        // The client draws the button as a tree node by this type name.
        return "treenode";
    }

    public IntList getRelativeIndexList() {
        return relativeIndexList;
    }

    public void setRelativeIndexList(IntList relativeIndexList) {
        this.relativeIndexList = relativeIndexList;
    }

    /**
     * Reads the list from the text of a "RelativeIndex" element, e.g. "-1,2,5".
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "RelativeIndex".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            // Each element makes a new list, so an empty or blank text gives an empty list, not
            // the one read before.
            relativeIndexList = new IntList();
            if (text != null && text.trim().length() > 0) {
                for (String index : text.split(",")) {
                    // Spaces around a part are allowed, so "-1, 2,5" reads as [-1, 2, 5]. A part
                    // that is not a whole number throws NumberFormatException.
                    relativeIndexList.add(Integer.parseInt(index.trim()));
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (relativeIndexList != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < relativeIndexList.size(); i++) {
                // Joined without spaces, so [-1, 2, 5] is written as "-1,2,5", which reads back as
                // the same list.
                sb.append(i == 0 ? "" : ",").append(relativeIndexList.get(i));
            }
            writer.startTAG("RelativeIndex").textNode(sb.toString()).end();
        }
    }

    /**
     * The copy has a list of its own, as the page writer changes the lists of the nodes it writes.
     */
    public Object clone() throws CloneNotSupportedException {
        TreeNodeToggleButton cloned = (TreeNodeToggleButton) super.clone();
        if (relativeIndexList != null) {
            cloned.relativeIndexList = new IntList();
            for (int i = 0; i < relativeIndexList.size(); i++) {
                cloned.relativeIndexList.add(relativeIndexList.get(i));
            }
        }
        return cloned;
    }
}
