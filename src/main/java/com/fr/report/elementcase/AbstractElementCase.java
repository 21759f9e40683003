package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.general.ComparatorUtils;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An element case: a grid of cells, floating elements, column widths, row heights and page
 * attributes. Its XML is
 * <pre>
 * &lt;ReportPageAttr freeze=".."/&gt;
 * &lt;RowHeight defaultValue=".."&gt;h0,h1,..&lt;/RowHeight&gt;
 * &lt;ColumnWidth defaultValue=".."&gt;w0,w1,..&lt;/ColumnWidth&gt;
 * &lt;CellElementList&gt;&lt;C c=".." r=".." cs=".." rs=".."&gt;..&lt;/C&gt;..&lt;/CellElementList&gt;
 * &lt;FloatElementList&gt;&lt;FloatElement name=".." ..&gt;..&lt;/FloatElement&gt;..&lt;/FloatElementList&gt;
 * </pre>
 * with lengths in FU; cells read from XML are template cells.
 */
public abstract class AbstractElementCase implements ElementCase, XMLable {

    /**
     * The cells live here; clone copies them separately, after cloneWithoutCellCase has copied the
     * rest.
     */
    protected CellCase cellcase = new DefaultCellCase();
    private List floatList = new ArrayList();
    private DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
    private DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
    private ReportPageAttr reportPageAttr = new ReportPageAttr();
    // the cells whose rows (mode 1) or columns (mode 2) grow to their content, kept until shrinkToFitPaper
    private List shrinkCells = new ArrayList();

    public CellElement getCellElement(int column, int row) {
        return (CellElement) cellcase.get(column, row);
    }

    public void addCellElement(CellElement cell, boolean override) {
        cellcase.add(cell, override);
    }

    public CellElement removeCellElement(CellElement cell) {
        // Removes only where this very cell, by identity, sits at its place; a null cell or
        // another cell there gives null and removes nothing.
        return cell != null && cellcase.get(cell.getColumn(), cell.getRow()) == cell
                ? (CellElement) cellcase.removeCell(cell.getColumn(), cell.getRow()) : null;
    }

    public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    public Iterator intersect(int column, int row, int columnCount, int rowCount) {
        return cellcase.intersect(column, row, columnCount, rowCount);
    }

    public Iterator getRow(int row) {
        return cellcase.getRow(row);
    }

    public int getColumnCount() {
        return cellcase.getColumnCount();
    }

    public int getRowCount() {
        return cellcase.getRowCount();
    }

    public FU getColumnWidth(int column) {
        return columnWidthList.get(column);
    }

    public void setColumnWidth(int column, UNIT width) {
        columnWidthList.set(column, width);
    }

    public FU getRowHeight(int row) {
        return rowHeightList.get(row);
    }

    public void setRowHeight(int row, UNIT height) {
        rowHeightList.set(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public Iterator floatIterator() {
        return floatList.iterator();
    }

    public void addFloatElement(FloatElement floatElement) {
        floatList.add(floatElement);
    }

    public FloatElement getFloatElement(String name) {
        // The first float of the name is returned, in the order they were added.
        for (int i = 0; i < floatList.size(); i++) {
            if (ComparatorUtils.equals(name, ((FloatElement) floatList.get(i)).getName())) {
                return (FloatElement) floatList.get(i);
            }
        }
        return null;
    }

    public FloatElement removeFloatElement(String name) {
        // With no float of the name, null goes to remove, and null is returned.
        FloatElement floatElement = getFloatElement(name);
        floatList.remove(floatElement);
        return floatElement;
    }

    public ReportPageAttr getReportPageAttr() {
        return reportPageAttr;
    }

    public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cell, int mode) {
        shrinkCells.add(new Object[]{cell, mode});
    }

    /**
     * A row grows to the height the cell's content takes in the width of its columns, a column to
     * the width the content takes; a cell covering several rows or columns grows its last one.
     */
    public void shrinkToFitPaper(Calculator calculator) {
        for (int i = 0; i < shrinkCells.size(); i++) {
            CellElement cell = (CellElement) ((Object[]) shrinkCells.get(i))[0];
            // The ends are exclusive: a cell at column 2 spanning 3 covers columns 2 to 4, and
            // columnEnd is 5.
            int columnEnd = cell.getColumn() + cell.getColumnSpan();
            int rowEnd = cell.getRow() + cell.getRowSpan();
            // The content is measured against the width and height of the cell's whole span.
            FU width = columnWidthList.getRangeValue(cell.getColumn(), columnEnd);
            FU height = rowHeightList.getRangeValue(cell.getRow(), rowEnd);
            // Mode 1 grows rows; any other mode grows columns.
            if ((Integer) ((Object[]) shrinkCells.get(i))[1] == 1) {
                // The shortfall is in FU: a preferred height of 300 against a span of 240 gives
                // 60, all added to the last row.
                long more = PaintUtils.analyzeCellElementPreferredHeight(cell, width).toFU() - height.toFU();
                // A row of zero height is never grown, nor is one the content already fits.
                if (more > 0 && !getRowHeight(rowEnd - 1).equal_zero()) {
                    rowHeightList.setToFU(rowEnd - 1, getRowHeight(rowEnd - 1).toFU() + more);
                }
            } else {
                long more = PaintUtils.getPreferredWidth(cell, height).toFU() - width.toFU();
                if (more > 0 && !getColumnWidth(columnEnd - 1).equal_zero()) {
                    columnWidthList.setToFU(columnEnd - 1, getColumnWidth(columnEnd - 1).toFU() + more);
                }
            }
        }
        // The marks are cleared once used, so a second call grows nothing more.
        shrinkCells.clear();
    }

    /**
     * Copies into the other case what this case holds besides its cells: floats, sizes and page
     * attributes.
     */
    public void cloneWithoutCellCase(AbstractElementCase other) throws CloneNotSupportedException {
        // New lists and cloned floats mean the two cases share no float element; marks for
        // shrinking are not carried over.
        other.floatList = new ArrayList();
        for (int i = 0; i < floatList.size(); i++) {
            other.floatList.add(((FloatElement) floatList.get(i)).clone());
        }
        other.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        other.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        other.reportPageAttr = (ReportPageAttr) reportPageAttr.clone();
        other.shrinkCells = new ArrayList();
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes carry the tags below; other reader events are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportPageAttr".equals(tag)) {
            reportPageAttr = (ReportPageAttr) reader.readXMLObject(new ReportPageAttr());
        } else if ("RowHeight".equals(tag)) {
            rowHeightList = readUnitList(reader);
        } else if ("ColumnWidth".equals(tag)) {
            columnWidthList = readUnitList(reader);
        } else if ("CellElementList".equals(tag)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "C".equals(r.getTagName())) {
                        // Cells are added without override, so a cell read never removes one
                        // already under it.
                        addCellElement((CellElement) r.readXMLObject(new DefaultTemplateCellElement()), false);
                    }
                }
            });
        } else if ("FloatElementList".equals(tag)) {
            ReportXMLUtils.readFloatElementList(reader, floatList, this);
        }
    }

    private static DynamicUnitList readUnitList(XMLableReader reader) {
        // A missing defaultValue gives a default of 0 FU.
        DynamicUnitList list = new DynamicUnitList(FU.getInstance(reader.getAttrAsLong("defaultValue", 0)));
        String text = reader.getElementValue();
        // Entries are split on commas with any spaces around them: "240, 300,,200" sets 0 to 240,
        // 1 to 300 and 3 to 200, and 2 keeps the default. An empty text sets nothing.
        String[] values = text == null ? new String[0] : text.trim().split("\\s*,\\s*");
        for (int i = 0; i < values.length; i++) {
            if (StringUtils.isNotEmpty(values[i])) {
                // An entry that is no number makes Long.parseLong throw NumberFormatException.
                list.setToFU(i, Long.parseLong(values[i]));
            }
        }
        return list;
    }

    public void writeXML(XMLPrintWriter writer) {
        // The page attributes are written only where in use; a case read without the tag keeps a
        // new ReportPageAttr.
        if (!reportPageAttr.isUnUsed()) {
            writer.startTAG("ReportPageAttr");
            reportPageAttr.writeXML(writer);
            writer.end();
        }
        writeUnitList(writer, "RowHeight", rowHeightList);
        writeUnitList(writer, "ColumnWidth", columnWidthList);
        // The cell list is written even with no cells, each cell as a "C" element.
        writer.startTAG("CellElementList");
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            writer.startTAG("C");
            ((XMLable) it.next()).writeXML(writer);
            writer.end();
        }
        writer.end();
        // The float list is left out when empty.
        if (!floatList.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < floatList.size(); i++) {
                ReportXMLUtils.writeFloatElement(writer, (FloatElement) floatList.get(i));
            }
            writer.end();
        }
    }

    private static void writeUnitList(XMLPrintWriter writer, String tag, DynamicUnitList list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Lengths are written in FU, as readUnitList reads them: sizes 240 and 300 give
            // "240,300".
            text.append(i > 0 ? "," : "").append(list.get(i).toFU());
        }
        writer.startTAG(tag).attr("defaultValue", list.getDefaultValue().toFU()).textNode(text.toString()).end();
    }

    /**
     * @return a case with copies of the cells, floats, sizes and page attributes
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly; each one is then replaced by a copy, so the
        // clone shares nothing with this case.
        AbstractElementCase cloned = (AbstractElementCase) super.clone();
        cloneWithoutCellCase(cloned);
        cloned.cellcase = (CellCase) cellcase.clone();
        return cloned;
    }
}
