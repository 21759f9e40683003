package com.fr.report.worksheet;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.TemplateElementCaseBlockImplement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Set;

/**
 * A sheet of a template that is one element case. Its XML is that of the report and the case,
 * with a {@code <WorkSheetAttr/>} where it repeats and a {@code <WorkSheetPrivilegeControl>} where
 * it is hidden from roles.
 */
public class WorkSheet extends AbstractECReport implements TemplateReport, TemplateElementCase {

    /**
     * Null until an XML element sets it. While null, writeXML writes nothing for it and clone
     * keeps null.
     */
    private WorkSheetAttr workSheetAttr;
    /**
     * Never null: created here, read into in place, and replaced only by its own clone.
     */
    private WorkSheetPrivilegeControl workSheetPrivilegeControl = new WorkSheetPrivilegeControl();

    public WorkSheet() {
        super(new TemplateElementCaseBlockImplement());
    }

    public TemplateElementCaseBlockImplement getBlock() {
        // The constructor hands the base a TemplateElementCaseBlockImplement, and this cast relies
        // on it.
        return (TemplateElementCaseBlockImplement) block;
    }

    public TemplateReport getTemplateReport() {
        return this;
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return getBlock().getTemplateCellElement(column, row);
    }

    public Set<String> getCellTableDataSet() {
        return getBlock().getCellTableDataSet();
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return getBlock().getColumnPrivilegeControl(column);
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return getBlock().getRowPrivilegeControl(row);
    }

    /**
     * @return the roles for which the whole sheet is hidden
     */
    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return workSheetPrivilegeControl;
    }

    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    /**
     * Copies into the result sheet all the sheet holds but its cells: page settings, headers,
     * footers, attributes, floats, sizes and page attributes.
     */
    public void cloneWithoutCellCase(AbstractResECWorkSheet result) throws CloneNotSupportedException {
        // Report-level settings go first, then the block copies its own into the result's block.
        // Cells are left for the run to fill.
        result.copyReportOf(this);
        block.cloneWithoutCellCase(result.getBlock());
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WorkSheetAttr".equals(reader.getTagName())) {
            workSheetAttr = (WorkSheetAttr) reader.readXMLObject(new WorkSheetAttr());
        } else if (reader.isChildNode() && "WorkSheetPrivilegeControl".equals(reader.getTagName())) {
            // Read into the control the sheet already holds, unlike WorkSheetAttr, which gets a
            // new object.
            reader.readXMLObject(workSheetPrivilegeControl);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (workSheetAttr != null) {
            writer.startTAG("WorkSheetAttr");
            workSheetAttr.writeXML(writer);
            writer.end();
        }
        // An empty control writes no element, so a sheet hidden from no role leaves nothing of it
        // in the XML.
        if (!workSheetPrivilegeControl.isEmpty()) {
            writer.startTAG("WorkSheetPrivilegeControl");
            workSheetPrivilegeControl.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WorkSheet cloned = (WorkSheet) super.clone();
        // Both fields get their own copies, so a cloned sheet's attributes and hidden roles change
        // apart from the source's.
        cloned.workSheetAttr = workSheetAttr == null ? null : (WorkSheetAttr) workSheetAttr.clone();
        cloned.workSheetPrivilegeControl = (WorkSheetPrivilegeControl) workSheetPrivilegeControl.clone();
        return cloned;
    }
}
