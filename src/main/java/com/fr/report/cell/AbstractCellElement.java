package com.fr.report.cell;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The base of the cells: place, value, style and the optional attributes (how the cell is shown
 * and paged, its hyperlinks and widget), which cells share until one of them changes its own.
 */
public abstract class AbstractCellElement implements CellElement, WidgetAttrElem {

    private int column;
    private int row;
    /**
     * Spans start at 1, so a cell always covers at least its own place.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    protected Object value;
    /**
     * Starts as the default, and setStyle turns null back into it.
     */
    private Style style = Style.DEFAULT_STYLE;
    /**
     * Starts with the shared empty attributes, so a new cell has no attributes of its own until
     * one is set.
     */
    private OptionalAttribute optionalAttributes = SharedOptionalAttribute.EMPTY_ATTR;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The base shows the value itself.
     */
    public Object getShowValue() {
        return getValue();
    }

    public boolean isExist() {
        // A cell exists only while it has a value; a cell holding only a style does not.
        return getValue() != null;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Sets the style; null sets the default one.
     */
    public void setStyle(Style style) {
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    /**
     * @return null: a cell expands only as its template cell says
     */
    public CellExpandAttr getCellExpandAttr() {
        return null;
    }

    public OptionalAttribute getOptionalAttributes() {
        return optionalAttributes;
    }

    public void setOptionalAttributes(OptionalAttribute optionalAttributes) {
        this.optionalAttributes = optionalAttributes;
    }

    /**
     * Sets one optional attribute: the cell takes new shared attributes, so the cells that shared
     * the old ones keep them.
     */
    protected void setAttribute(CellElementAttribute key, Object attribute) {
        optionalAttributes = SharedOptionalAttribute.with(optionalAttributes, key, attribute);
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) optionalAttributes.get(CellElementAttribute.CELLGUIATTR);
    }

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) optionalAttributes.get(CellElementAttribute.CELLPAGEATTR);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) optionalAttributes.get(CellElementAttribute.NAMEHYPERLINKGROUP);
    }

    public Widget getWidget() {
        return (Widget) optionalAttributes.get(CellElementAttribute.WIDGET);
    }

    /**
     * Reads, from the cell's element, its place, value, style and optional attributes.
     */
    public void readXML(XMLableReader reader) {
        // The attributes of the element come in a call of their own. Missing ones give place 0,0
        // and a span of 1x1.
        if (reader.isAttr()) {
            column = reader.getAttrAsInt("c", 0);
            row = reader.getAttrAsInt("r", 0);
            columnSpan = reader.getAttrAsInt("cs", 1);
            rowSpan = reader.getAttrAsInt("rs", 1);
            return;
        }
        // Nodes other than child elements are passed over; only child elements carry the rest.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("O".equals(tag)) {
            value = XMLTools.readObject(reader);
        } else if ("Style".equals(tag)) {
            style = BaseXMLUtils.readFullStyle(reader);
        } else if (CellGUIAttr.XML_TAG.equals(tag)) {
            // Each attribute read goes through setAttribute, so cells that share the old
            // attributes keep them unchanged.
            setAttribute(CellElementAttribute.CELLGUIATTR, reader.readXMLObject(new CellGUIAttr()));
        } else if (CellPageAttr.XML_TAG.equals(tag)) {
            setAttribute(CellElementAttribute.CELLPAGEATTR, reader.readXMLObject(new CellPageAttr()));
        } else if ("NameJavaScriptGroup".equals(tag)) {
            setAttribute(CellElementAttribute.NAMEHYPERLINKGROUP, XMLTools.readXMLable(reader));
        } else if ("Widget".equals(tag)) {
            setAttribute(CellElementAttribute.WIDGET, WidgetXmlUtils.readCellWidget(reader));
        }
    }

    /**
     * Writes into the cell's element, which the caller starts and ends, what {@link #readXML} reads.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Spans are written even when 1, so readXML never has to fall back on its defaults for a
        // written cell.
        writer.attr("c", column).attr("r", row).attr("cs", columnSpan).attr("rs", rowSpan);
        XMLTools.writeObject(writer, value);
        // A default style is not written, and readXML then leaves the cell its default.
        if (!Style.DEFAULT_STYLE.equals(style)) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        writeAttr(writer, CellGUIAttr.XML_TAG, getCellGUIAttr());
        writeAttr(writer, CellPageAttr.XML_TAG, getCellPageAttr());
        XMLTools.writeXMLable(writer, getNameHyperlinkGroup(), "NameJavaScriptGroup");
        WidgetXmlUtils.writeXMLWidget(writer, getWidget());
    }

    /**
     * Writes an attribute in an element of the tag, nothing for null.
     */
    protected static void writeAttr(XMLPrintWriter writer, String tag, XMLable attr) {
        if (attr != null) {
            writer.startTAG(tag);
            attr.writeXML(writer);
            writer.end();
        }
    }

    /**
     * @return a copy with copies of the value and of the attributes of its own; shared attributes
     * stay shared
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement cloned = (AbstractCellElement) super.clone();
        cloned.value = StableUtils.cloneObject(value);
        // Shared attributes are never changed in place, since setAttribute replaces them, so the
        // copy can keep sharing them. Only attributes of its own are cloned.
        if (!(optionalAttributes instanceof SharedOptionalAttribute)) {
            cloned.optionalAttributes = (OptionalAttribute) optionalAttributes.clone();
        }
        return cloned;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + ColumnRow.valueOf(column, row) + ":" + value + "]";
    }
}
