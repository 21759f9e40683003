package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.AssistUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

/**
 * A template cell. In XML it is a "C" element: the place as attributes c, r, cs, rs, then the
 * value ("O", see {@link XMLTools#writeObject}), "Expand", "Style", "CellGUIAttr",
 * "CellPageAttr", "NameJavaScriptGroup", "Widget", "HighlightGroup", "Present", "InsertPolicy"
 * and "CellPrivilegeControl", each only where the cell has it.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement {

    /**
     * Starts non-null, so a cell read with no "Expand" node still has one.
     */
    private CellExpandAttr cellExpandAttr = new CellExpandAttr();
    private HighlightGroup highlightGroup;
    private Present present;
    private CellInsertPolicyAttr cellInsertPolicyAttr;
    /**
     * writeXML calls isEmpty on it directly, so it must not be set to null.
     */
    private CellPrivilegeControl cellPrivilegeControl = new CellPrivilegeControl();

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        this(column, row, 1, 1, null);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    public HighlightGroup getHighlightGroup() {
        return highlightGroup;
    }

    public Present getPresent() {
        return present;
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return cellInsertPolicyAttr;
    }

    public CellPrivilegeControl getCellPrivilegeControl() {
        return cellPrivilegeControl;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Attributes are left to super.readXML; only child nodes are read here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (CellExpandAttr.XML_TAG.equals(tag)) {
            cellExpandAttr = (CellExpandAttr) reader.readXMLObject(new CellExpandAttr());
        } else if (HighlightGroup.XML_TAG.equals(tag)) {
            highlightGroup = (HighlightGroup) reader.readXMLObject(new HighlightGroup());
        } else if ("Present".equals(tag)) {
            // No instance is given, so the kind of present comes from the XML itself.
            present = (Present) XMLTools.readXMLable(reader);
        } else if (CellInsertPolicyAttr.XML_TAG.equals(tag)) {
            cellInsertPolicyAttr = (CellInsertPolicyAttr) reader.readXMLObject(new CellInsertPolicyAttr());
        } else if ("CellPrivilegeControl".equals(tag)) {
            cellPrivilegeControl = (CellPrivilegeControl) reader.readXMLObject(new CellPrivilegeControl());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The superclass writes first, so the place and value come before these nodes, as in the
        // XML layout above.
        super.writeXML(writer);
        writeAttr(writer, CellExpandAttr.XML_TAG, cellExpandAttr);
        writeAttr(writer, HighlightGroup.XML_TAG, highlightGroup);
        XMLTools.writeXMLable(writer, present, "Present");
        writeAttr(writer, CellInsertPolicyAttr.XML_TAG, cellInsertPolicyAttr);
        // An empty privilege node is left out. Reading then keeps the fresh empty control the
        // field starts with.
        if (!cellPrivilegeControl.isEmpty()) {
            writeAttr(writer, "CellPrivilegeControl", cellPrivilegeControl);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultTemplateCellElement cloned = (DefaultTemplateCellElement) super.clone();
        // Each attribute is copied, so changing the copy's expansion, highlights or privileges
        // leaves this cell as it was.
        cloned.cellExpandAttr = (CellExpandAttr) StableUtils.cloneObject(cellExpandAttr);
        cloned.highlightGroup = (HighlightGroup) StableUtils.cloneObject(highlightGroup);
        cloned.present = (Present) StableUtils.cloneObject(present);
        cloned.cellInsertPolicyAttr = (CellInsertPolicyAttr) StableUtils.cloneObject(cellInsertPolicyAttr);
        cloned.cellPrivilegeControl = (CellPrivilegeControl) StableUtils.cloneObject(cellPrivilegeControl);
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DefaultTemplateCellElement)) {
            return false;
        }
        DefaultTemplateCellElement o = (DefaultTemplateCellElement) obj;
        // Who may see the cell takes no part in equality.
        return getColumn() == o.getColumn() && getRow() == o.getRow() && getColumnSpan() == o.getColumnSpan()
                && getRowSpan() == o.getRowSpan() && AssistUtils.equals(getValue(), o.getValue())
                && AssistUtils.equals(getStyle(), o.getStyle())
                && AssistUtils.equals(getOptionalAttributes(), o.getOptionalAttributes())
                && AssistUtils.equals(cellExpandAttr, o.cellExpandAttr) && AssistUtils.equals(highlightGroup, o.highlightGroup)
                && AssistUtils.equals(present, o.present) && AssistUtils.equals(cellInsertPolicyAttr, o.cellInsertPolicyAttr);
    }

    /**
     * @return a hash of the place only, which a cell keeps while it is in a set
     */
    public int hashCode() {
        // Equal cells share their place, so hashing the place alone agrees with equals.
        return AssistUtils.hashCode(getColumn(), getRow());
    }
}
