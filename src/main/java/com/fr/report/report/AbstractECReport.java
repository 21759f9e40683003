package com.fr.report.report;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;

/**
 * A report that is one element case, its block: the element case methods go to the block. Its
 * XML is that of the report followed by that of the block.
 */
public abstract class AbstractECReport extends AbstractReport implements ECReport {

    /**
     * Set at construction; in this class it is replaced only in clone.
     */
    protected AbstractElementCase block;

    protected AbstractECReport(AbstractElementCase block) {
        this.block = block;
    }

    public AbstractElementCase getBlock() {
        return block;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public Iterator iteratorOfElementCase() {
        // Yields the report itself rather than the block; it is an element case through ECReport.
        return Collections.singletonList(this).iterator();
    }

    public CellElement getCellElement(int column, int row) {
        return block.getCellElement(column, row);
    }

    public void addCellElement(CellElement cell, boolean override) {
        block.addCellElement(cell, override);
    }

    public CellElement removeCellElement(CellElement cell) {
        return block.removeCellElement(cell);
    }

    public Iterator cellIterator() {
        return block.cellIterator();
    }

    public Iterator intersect(int column, int row, int columnCount, int rowCount) {
        return block.intersect(column, row, columnCount, rowCount);
    }

    public Iterator getRow(int row) {
        return block.getRow(row);
    }

    public int getColumnCount() {
        return block.getColumnCount();
    }

    public int getRowCount() {
        return block.getRowCount();
    }

    public FU getColumnWidth(int column) {
        return block.getColumnWidth(column);
    }

    public void setColumnWidth(int column, UNIT width) {
        block.setColumnWidth(column, width);
    }

    public FU getRowHeight(int row) {
        return block.getRowHeight(row);
    }

    public void setRowHeight(int row, UNIT height) {
        block.setRowHeight(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return block.getColumnWidthList_DEC();
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return block.getRowHeightList_DEC();
    }

    public Iterator floatIterator() {
        return block.floatIterator();
    }

    public void addFloatElement(FloatElement floatElement) {
        block.addFloatElement(floatElement);
    }

    public FloatElement getFloatElement(String name) {
        return block.getFloatElement(name);
    }

    public FloatElement removeFloatElement(String name) {
        return block.removeFloatElement(name);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return block.getReportPageAttr();
    }

    public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cell, int mode) {
        block.prepare2ShrinkRealWidthOrHeight4Cell(cell, mode);
    }

    public void shrinkToFitPaper(Calculator calculator) {
        block.shrinkToFitPaper(calculator);
    }

    /**
     * Every node goes first to the report's part and then to the block. The report's part takes
     * only its own child tags and ignores the rest.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        block.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        // The report's tags are written before the block's, as the class comment lays out.
        super.writeXML(writer);
        block.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies the settings, headers, footers and attributes through
        // copyReportOf.
        AbstractECReport cloned = (AbstractECReport) super.clone();
        // The block must be copied here too, or the two reports would share one grid of cells.
        cloned.block = (AbstractElementCase) block.clone();
        return cloned;
    }
}
