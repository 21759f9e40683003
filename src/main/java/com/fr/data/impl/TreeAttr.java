package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a tree widget is chosen from and loaded: many nodes or one, leaves only, the whole path
 * as the value, and whether the page loads a node's children when it opens it (ajax). In XML:
 * {@code <TreeAttr multipleSelection="true" ajax="true" selectLeafOnly="false" returnFullPath="false"/>}.
 */
public class TreeAttr implements XMLable {

    private boolean multipleSelection;
    private boolean ajax;
    private boolean selectLeafOnly;
    private boolean returnFullPath;

    /**
     * All four flags start false.
     */
    public TreeAttr() {
        this(false);
    }

    public TreeAttr(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.selectLeafOnly = selectLeafOnly;
    }

    public boolean isReturnFullPath() {
        return returnFullPath;
    }

    public void setReturnFullPath(boolean returnFullPath) {
        this.returnFullPath = returnFullPath;
    }

    /**
     * Reads the attributes of the TreeAttr element the reader is at; a missing one keeps its value.
     */
    public void readXML(XMLableReader reader) {
        multipleSelection = reader.getAttrAsBoolean("multipleSelection", multipleSelection);
        ajax = reader.getAttrAsBoolean("ajax", ajax);
        selectLeafOnly = reader.getAttrAsBoolean("selectLeafOnly", selectLeafOnly);
        returnFullPath = reader.getAttrAsBoolean("returnFullPath", returnFullPath);
    }

    /**
     * Writes the whole TreeAttr element.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Every flag is written, false ones too, so reading the element back restores all four
        // whatever values the reader starts with.
        writer.startTAG("TreeAttr").attr("multipleSelection", multipleSelection).attr("ajax", ajax)
                .attr("selectLeafOnly", selectLeafOnly).attr("returnFullPath", returnFullPath).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof TreeAttr && multipleSelection == ((TreeAttr) obj).multipleSelection
                && ajax == ((TreeAttr) obj).ajax && selectLeafOnly == ((TreeAttr) obj).selectLeafOnly
                && returnFullPath == ((TreeAttr) obj).returnFullPath;
    }

    /**
     * One bit per flag, so the sixteen combinations hash to the distinct values 0 to 15; multiple
     * selection with ajax gives 1 + 2 = 3. A new flag needs a new bit here and a term in equals.
     */
    public int hashCode() {
        return (multipleSelection ? 1 : 0) + (ajax ? 2 : 0) + (selectLeafOnly ? 4 : 0) + (returnFullPath ? 8 : 0);
    }

    /**
     * A shallow copy is complete here, because every field is a boolean.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
